package com.esri.gw;

import com.esri.arcgis.portal.admin.core.security.oauth.AppsInfo;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.system.EntitlementsInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseManagerInfo;
import com.esri.arcgis.portal.admin.core.system.LicenseUtil;
import com.esri.arcgis.portal.admin.core.system.LicensedAppsProperties;
import com.esri.arcgis.portal.admin.core.system.SystemManager;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StreamUtil;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItemOrgEntitlementSignature;
import com.esri.gw.data.GWItemOrgEntitlements;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWListingResource;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.AsyncExecutor;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.util.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PortalLicenseManager implements GWLicenseManager {
    private static final long DAY_MILLIS = 24*60*60*1000;
    private static final long TEN_MINUTES_MILLIS = 10*60*1000;

    private volatile boolean ready = false;
    private long lastCheckTime = -1;
    private JSONObject cachedInfo = null;
    private byte[] privateKey = null;
    private byte[] publicKey = null;
    private AsyncExecutor executor = new AsyncExecutor(1);
    protected GWDatabase database;
    protected GWContent content;
    protected boolean entitlementsSchedulerEnabled = true;

    public static int k;

    public PortalLicenseManager() {
        if (GWSecurityRequestHandlerPortalImpl.r) {
            k++;
        }
    }

    public boolean isHubEnabled() {
        LicenseInfo licenseInfo = LicenseUtil.getLicenseInfo(false);
        if (licenseInfo != null) {
            List<LicenseInfo.Feature> licenseFeatures = licenseInfo.getFeatures();
            if (licenseFeatures != null) {
                for (LicenseInfo.Feature f : licenseFeatures) {
                    if (f.getLicenseAuthorizationFeature().getName().equals(strings[19]) && f.isValid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void init() {
        try {
            if (entitlementsSchedulerEnabled) {
                // first run today at 23:55, then once every 24 hours
                PortalLogger.debug(strings[6]);

                Calendar calendar = new GregorianCalendar();
                calendar.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE),
                        23,
                        55,
                        0);
                long timeDiffMillis = calendar.getTimeInMillis() - System.currentTimeMillis();
                executor.scheduleAtFixedRate(new EntitlementsTask(), timeDiffMillis, DAY_MILLIS, TimeUnit.MILLISECONDS);
                PortalLogger.debug(strings[3] + timeDiffMillis / 1000 / 60
                        + strings[5] +  24L + strings[4]);
            }
        }
        catch (Exception e) {
            PortalLogger.log(Level.SEVERE, GWLogCode.ENTITLEMENTS_SCHEDULER_CANNOT_BE_CONFIGURED.params(new Object[]{e.getLocalizedMessage()}));
        }
    }

    public boolean isLicenseValid() {
        return LicenseUtil.isLicensed();
    }

    public boolean canCreateNewAccount(GWUser user) {
        if(user == null)
            return false;
        boolean allow = false;
        LicenseInfo licenseInfo = LicenseUtil.getLicenseInfo();
        GWUserLevel level = user.getLevel();
        if (level == null) level = GWUserLevel.LEVEL2;
        if(licenseInfo == null)
            return false;
        else {
            switch (level) {
            case LEVEL1:
                allow = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL1);
                break;
            case LEVEL2:
                allow = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL2);
                break;
            }
        }
        if(!allow)
            PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_REGISTER_ACCOUNT_EXCEEDED_LICENSE.params(new Object[]{
                (user != null? user.getFullName(): ""),
                (user != null? user.getEmail():"")}));
        return allow;
    }

    public boolean canAccountLogin(GWUser user) {
        if(user == null)
            return false;
        if((user != null && user.getRole() != null) && (user.getRole().equals(GWUserRole.account_admin)))
            return true;
        boolean allow = false;
        GWUserLevel level = user.getLevel();
        if (level == null) level = GWUserLevel.LEVEL2;

        LicenseInfo licenseInfo =  LicenseUtil.getLicenseInfo();
        if(licenseInfo != null) {
            switch (level) {
            case LEVEL1:
                allow = licenseInfo.hasEnoughLicense(LicenseInfo.LicenseLevel.LEVEL1);
                break;
            case LEVEL2:
                allow = licenseInfo.hasEnoughLicense(LicenseInfo.LicenseLevel.LEVEL2);
                break;
            }
            if(!allow)
                return false;

            List<LicenseInfo.Feature> features = licenseInfo.getFeatures();
            if (features == null || (features != null && features.size() == 0))
                return false;
            for(LicenseInfo.Feature f : features) {
                if((f == null) || (!licenseInfo.hasEnoughLicense(f.getLevel()))) {
                    PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_SIGN_IN_MEMBER_EXCEEDED_LICENSE.params(new Object[]{
                        f.getLevel().getName()}));
                    allow = false;
                    break;
                }
            }
        }
        return allow;
    }

    public JSONObject getLicenseManagerInfo() {
        JSONObject licenseManagerInfoJson = null;
        try {
            if (cachedInfo != null) {
                licenseManagerInfoJson = cachedInfo;
            }
            else {
                if (SiteManager.getInstance().isSiteInitialized()) {
                    LicenseManagerInfo lmi =
                            SiteManager.getInstance().getSystemManager().getLicenseManagerInfo();
                    if (lmi != null) {
                        // convert to gw impl jsonobject
                        cachedInfo = new JSONObject(lmi.toJSON().toString());
                    }
                    licenseManagerInfoJson = cachedInfo;
                }
            }
        }
        catch (Exception e) {
            PortalLogger.debug(strings[13] + e.getLocalizedMessage());
            return null;
        }

        return licenseManagerInfoJson;
    }

    @Override
    public byte[] getPublicKeyForEntitlementsSignatureVerification(String providerId)  {
        try {
            String resourceName = getKeyResourceName(providerId);
            InputStream is = FileUtil.getFileResourceAsStream(getClass(), resourceName);
            if (is == null)
                throw new FileNotFoundException(strings[18]);
            if (is != null)
                publicKey = StreamUtil.readBytesFromStream(is);
        }
        catch (Exception e) {
            PortalLogger.debug(strings[17] + e.getLocalizedMessage());
            return null;
        }
        return publicKey;
    }

    private String getKeyResourceName(String providerId) throws Exception {
        if (providerId.equals(strings[10])) {
            return strings[8];
        }
        if (providerId.equals(strings[11])) {
            return strings[9];
        }
        throw new Exception(strings[12]);
    }

    @Override
    public byte[] getPrivateKeyForSigningLicenses()  {
        try {
            if (privateKey != null)
                return privateKey;
            InputStream is = FileUtil.getFileResourceAsStream(getClass(), strings[0]);
            if (is == null)
                throw new FileNotFoundException(strings[2]);
            if (is != null)
                privateKey = StreamUtil.readBytesFromStream(is);
        }
        catch (Exception e) {
            PortalLogger.debug(strings[1] + e.getLocalizedMessage());
            return null;
        }
        return privateKey;
    }

    public boolean isOrgEntitlementsValid(GWRegisteredApp registeredApp, String purchaserAccountId) {
        boolean value = false;
        try {
            GWItemOrgEntitlementSignature itemOrgEntitlementSignature
                    = database.getItemOrgEntitlementsSignature(registeredApp.getItemId(), purchaserAccountId);
            String entitlementsString = itemOrgEntitlementSignature.getEntitlementString();
            String signatureString = itemOrgEntitlementSignature.getSignature();
            content.provisionOrgEntitlementsVerifySignature(registeredApp, signatureString, entitlementsString);
            value = content.validateOrgEntitlementCounts(registeredApp.getItemId(), purchaserAccountId, entitlementsString);
        }
        catch (Exception e) {
            PortalLogger.debug(strings[7] + e.getLocalizedMessage());
        }
        return value;
    }

    private class EntitlementsTask extends TimerTask {
        @Override
        public void run() {
            try {
                PortalLogger.debug(taskStrings[0]);

                if (!SiteManager.getInstance().isSiteInitialized()) {
                    PortalLogger.debug(taskStrings[2]);
                    return;
                }

                Map<?, ?> licensedApps = LicensedAppsProperties.getLicensedAppInfos();
                for (Map.Entry<?, ?> p: licensedApps.entrySet()) {
                    try {
                        applyScheduledEntitlements((String) p.getKey());
                    }
                    catch (Throwable e) {
                        PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_APPLY_SCHEDULED_ENTITLEMENTS.params(new Object[]{
                            taskStrings[1] + (String) p.getKey() + taskStrings[3] + e.getLocalizedMessage()}));
                    }
                }
            }
            catch (Throwable e) {
                PortalLogger.debug(e);
            }
        }

        private void applyScheduledEntitlements(String providerId) throws Exception {
            SystemManager systemManager = SiteManager.getInstance().getSystemManager();
            EntitlementsInfo orgEntitlementsInfo = systemManager.getEntitlements(providerId);
            if (orgEntitlementsInfo == null)
                PortalLogger.debug(taskStrings[18]);
            List<com.esri.arcgis.discovery.json.JSONObject> allOrgEntitlements = orgEntitlementsInfo.getEntitlements();
            if (allOrgEntitlements == null)
                PortalLogger.debug(taskStrings[23]);

            List<Integer> appliedIndices = new ArrayList<Integer>();
            for (int i=0; i<allOrgEntitlements.size(); ++i) {
                com.esri.arcgis.discovery.json.JSONObject entitlementsJson = allOrgEntitlements.get(i);
                com.esri.arcgis.discovery.json.JSONObject orgEntitlementsObject = entitlementsJson.getJSONObject(taskStrings[11]);
                if (orgEntitlementsObject.has(taskStrings[5])) {
                    long effectiveDate = orgEntitlementsObject.getLong(taskStrings[26]);
                    if (System.currentTimeMillis() + TEN_MINUTES_MILLIS >= effectiveDate) {
                        PortalLogger.debug(taskStrings[19] + orgEntitlementsObject);
                        String signature = entitlementsJson.getString(taskStrings[6]);
                        AppsInfo appsInfo = SiteManager.getInstance().getSiteSecurityManager().getOAuthAppsManager()
                                .queryAppsInfo(providerId, null);
                        if (appsInfo == null)
                            throw new Exception(taskStrings[16] + providerId + taskStrings[7]);

                        String itemId = appsInfo.getString(taskStrings[9]);
                        GWItemProvision itemProvision = new GWItemProvision();
                        itemProvision.setAccountId(taskStrings[24]);
                        itemProvision.setPurchaserAccountId(taskStrings[25]);
                        itemProvision.setProvisionedItemId(itemId);
                        GWListingResource listingResource = content.getListingByItemId(itemId);
                        GWUser accountAdminUser = getAccountAdminUser();

                        PortalLogger.debug(taskStrings[21] + itemId);
                        try {
                            content.provisionPurchase(listingResource, accountAdminUser, itemProvision);
                        }
                        catch (Exception e) {
                            if (e.getLocalizedMessage() != null
                                    && e.getLocalizedMessage().toLowerCase().contains(taskStrings[12])) {
                                PortalLogger.debug(taskStrings[14] + itemId + taskStrings[4]);
                            }
                            else {
                                throw e;
                            }
                        }

                        GWRegisteredApp registeredApp = content.getRegisteredApp(itemId);
                        PortalLogger.debug(taskStrings[20] + registeredApp.getItemId());
                        content.provisionOrgEntitlementsVerifySignature(registeredApp, signature, orgEntitlementsObject.toString());

                        PortalLogger.debug(taskStrings[8]);
                        GWItemProvision existingItemProvision = content.getItemProvision(listingResource.getItem().getId(), taskStrings[17]);
                        GWItemOrgEntitlements itemOrgEntitlements = GWItemOrgEntitlements.fromJson(new JSONObject(orgEntitlementsObject.toString()));
                        GWItemProvision appliedItemProvision = content.provisionOrgEntitlements(listingResource, itemOrgEntitlements, existingItemProvision);
                        if (appliedItemProvision == null)
                            throw new Exception(taskStrings[15]);
                        appliedItemProvision = content.getItemProvision(listingResource.getItem().getId(), taskStrings[22]);
                        if (appliedItemProvision == null)
                            throw new Exception(taskStrings[13]);
                        PortalLogger.log(Level.INFO, GWLogCode.ENTITLEMENTS_EFFECTIVE_WERE_SUCCESSFULLY_APPLIED.params(new Object[]{new Date(effectiveDate).toString()}));

                        appliedIndices.add(Integer.valueOf(i));
                    }
                }
            }

            // remove from the end so the remaining indices stay valid
            for (int j = appliedIndices.size() - 1; j >= 0; j--) {
                allOrgEntitlements.remove(appliedIndices.get(j).intValue());
            }

            if (appliedIndices.size() > 0) {
                PortalLogger.debug(taskStrings[10] + allOrgEntitlements);
                systemManager.putEntitlements(providerId, allOrgEntitlements);
            }
        }
    }

    private GWUser getAccountAdminUser() {
        List<GWUser> adminUsers = database.getAccountUsers(strings[16], 0, 1, strings[15],
                false, null, null, null, null, GWUserRole.account_admin, GWUserLevel.LEVEL2, null, null);
        if (adminUsers.size() == 0)
            throw new RuntimeException(strings[14]);
        return adminUsers.get(0);
    }

    public GWDatabase getDatabase() {
        return database;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    public GWContent getContent() {
        return content;
    }

    public void setContent(GWContent content) {
        this.content = content;
    }

    public boolean isEntitlementsSchedulerEnabled() {
        return entitlementsSchedulerEnabled;
    }

    public void setEntitlementsSchedulerEnabled(boolean entitlementsSchedulerEnabled) {
        this.entitlementsSchedulerEnabled = entitlementsSchedulerEnabled;
    }

    public boolean canChangeUserLevel(GWUser user, GWUserLevel toLevel) {
        int registeredUsers = -1;
        if(user == null || toLevel == null)
            return false;
         boolean canAdd = false;
         LicenseInfo licenseInfo = LicenseUtil.getLicenseInfo();
         if (licenseInfo != null && toLevel != null) {
         switch (toLevel) {
           case LEVEL1:
             canAdd = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL1);
             LicenseInfo.Feature f = licenseInfo.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL2);
             if(f != null) {
               registeredUsers = f.getCurrentRegisteredUsers();
             }
             break;
           case LEVEL2:
             canAdd = licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL2);
             LicenseInfo.Feature f1 = licenseInfo.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL1);
             if(f1 != null) {
               registeredUsers = f1.getCurrentRegisteredUsers();
             }
             break;
         }
         }
         if(registeredUsers > 0 && canAdd){
           return true;
         }
         if (user.getLevel() == GWUserLevel.LEVEL2 && toLevel == GWUserLevel.LEVEL1 && licenseInfo != null) {
           if (!licenseInfo.canAddUser(LicenseInfo.LicenseLevel.LEVEL2) && registeredUsers > 0) {
             LicenseInfo.Feature feature = licenseInfo.getFeatureByLevel(LicenseInfo.LicenseLevel.LEVEL1);
             if ((feature != null) && (feature.getMaxRegisteredUsers() > 0))
               return true;
           }
        }
       return false;
    }

    public boolean isLicenseLevel1Only() {
        return LicenseUtil.isLicenseLevel1Only();
    }

  private static final String spareString1;
  private static final String spareString2;
  private static final String[] strings;
  private static final String[] taskStrings;

  static {
    spareString1 = decode("");
    spareString2 = decode("");
    strings = new String[] {
        decode("T=#\u000cbK1m\u001ae_:)\u0007k\u0016?%\u0010"), decode("m:!\u000b`]t4\u0006,J1!\r,L<%I`Q7%\u0007o]t3\u0000kV=.\u000e,S19S,"), decode("l<%I`Q7%\u0007o]t3\u0000kV=.\u000e,S19IeKt-\u0000\u007fK=.\u000e\""), decode("l<%IiV )\u001d`]9%\u0007xKt4\u0008\u007fSt&\u0000~K `\u001byV'`\u0000b\u0018"), decode("\u0018</\u001c~Kz"),
        decode("\u00189)\u0007yL13E,L<%\u0007,]\"%\u001bu\u0018"), decode("k7(\u000chM8)\u0007k\u0018 (\u000c,]:4\u0000xT1-\u000cbL'`\u001dmK?n"), decode("m:!\u000b`]t4\u0006,N5,\u0000hY %IxP1`\u0006~_t%\u0007xQ ,\u000ca]:4\u001a6\u0018"), decode("P!\"DiV )\u001d`]9%\u0007xKz0\u001cn"), decode("O;2\u0002jW&#\u000c!]:4\u0000xT1-\u000cbL'n\u0019yZ"),
        decode("P!\""), decode("O;2\u0002jW&#\u000c"), decode("m:+\u0007cO:`\u000cbL=4\u0005iU1.\u001d\u007f\u0018$2\u0006zQ0%\u001b\""), decode("m:!\u000b`]t4\u0006,J1!\r,L<%I`Q7%\u0007o]t-\u0008bY3%\u001b,Q:&\u00066\u0018"), decode("l<%IcJ3`\u0001mKt.\u0006,Y7#\u0006yV `\u0008hU=.\u0000\u007fL&!\u001dcJz"),
        decode("[&%\u0008x]0"), decode("\u0008erZ8\rbwQ5y\u0016\u0003-I~"), decode("m:!\u000b`]t4\u0006,J1!\r,L<%IiV )\u001d`]9%\u0007xKt+\u000cu\u0002t"), decode("l<%IiV )\u001d`]9%\u0007xKt+\u000cu\u0018;&IxP1`\u0019~W\")\riJt)\u001a,U=3\u001aeV3n"), decode("p!\"")
    };
    taskStrings = new String[] {
        decodeTaskString("F\u00044xQz\u0016zbPqQ?xL}\u00056sUq\u001f.e\u0018`\u0010)}\u0016"), decodeTaskString("D\u00035`Qp\u0014(6"), decodeTaskString("Z\u001ezeQ`\u0014`6L|\u0014zsV`\u0018.z]y\u00144bK4\u0005;eS4\u0019;e\u0018z\u001e.~Qz\u0016zbW4\u001558"), decodeTaskString(".Q"), decodeTaskString("4\u0018)6Yx\u0003?w\\mQ*dWb\u0018)\u007fWz\u0014>8"),
        decodeTaskString("q\u0017<s[`\u0018,s|u\u0005?"), decodeTaskString("g\u0018=xY`\u0004(s"), decodeTaskString("4\u0019;e\u0018z\u001ezd]s\u0018)b]f\u0014>6Yd\u0001t"), decodeTaskString("U\u0001*zA}\u001f=6L|\u0014zyJsQ?xL}\u00056sUq\u001f.e\u0016"), decodeTaskString("}\u0005?{qp"),
        decodeTaskString("Q\u001f.\u007fLx\u00147sV`\u0002zeL}\u001d66L{Q;fHx\u0008`6"), decodeTaskString("q\u001f.\u007fLx\u00147sV`\u0002"), decodeTaskString("u\u001d(sYp\u0008zfJ{\u00073eQ{\u001f?r"), decodeTaskString("@\u0019?6Yd\u00016\u007f]pQ*dWb\u0018)\u007fWzQ-wK4\u001f5b\u0018r\u001e/x\\:"), decodeTaskString("]\u0005?{\u0018"),
        decodeTaskString("@\u0019?6Wf\u0016zsV`\u0018.z]y\u00144bK4\u0006?d]4\u001f5b\u0018u\u0001*zQq\u0015t"), decodeTaskString("D\u00035`Qp\u0014(6"), decodeTaskString("$@h%\u000c!Gm.\u0001U3\u0019R}R"), decodeTaskString("Z\u001ezsV`\u0018.z]y\u00144bK4\u0010(s\u0018g\u00055d]pQ<yJ4\u00052s\u0018d\u00035`Qp\u0014(8"), decodeTaskString("Q\u001f.\u007fLx\u00147sV`\u0002zrMqKz"),
        decodeTaskString("B\u0014(\u007f^m\u00184q\u0018`\u0019?6]z\u00053bTq\u001c?xLgQ5p\u0018}\u0005?{\u0018"), decodeTaskString("D\u00035`Qg\u00185xQz\u0016z\u007fLq\u001cz"), decodeTaskString("$@h%\u000c!Gm.\u0001U3\u0019R}R"), decodeTaskString("@\u0019?6K`\u001e(s\\4\u00144bQ`\u001d?{]z\u0005)6P{\u001d>6V{Q6\u007fK`_"), decodeTaskString("$@h%\u000c!Gm.\u0001U3\u0019R}R"),
        decodeTaskString("$@h%\u000c!Gm.\u0001U3\u0019R}R"), decodeTaskString("q\u0017<s[`\u0018,s|u\u0005?")
    };
  }

  private static String decode(String text) {
    char[] ch = text.toCharArray();
    for (int i = 0; i < ch.length; i++) {
      int n;
      switch (i % 5) {
        case 0:
          n = 56;
          break;
        case 1:
          n = 84;
          break;
        case 2:
          n = 64;
          break;
        case 3:
          n = 105;
          break;
        default:
          n = 12;
      }
      ch[i] = (char) (ch[i] ^ n);
    }
    return new String(ch).intern();
  }

  private static String decodeTaskString(String text) {
    char[] ch = text.toCharArray();
    for (int i = 0; i < ch.length; i++) {
      int n;
      switch (i % 5) {
        case 0:
          n = 20;
          break;
        case 1:
          n = 113;
          break;
        case 2:
          n = 90;
          break;
        case 3:
          n = 22;
          break;
        default:
          n = 56;
      }
      ch[i] = (char) (ch[i] ^ n);
    }
    return new String(ch).intern();
  }
}
