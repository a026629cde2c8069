package com.esri.gw;

import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.account.GWInfo;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.content.GWContent;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.GWIdentityStoreProviderImpl;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.GWTrustManager;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalCacheManager implements GWCacheManager {

  protected GWInfo gwInfo;
  public GWAccounts accounts;
  protected GWEnvironment environment;
  protected GWContent content;
  protected GWTrustManager trustManager;
  protected GWSecurityRequestHandlerPortalImpl securityRequestHandler;
  protected GWIdentityStoreProviderImpl identityStoreProvider;
  protected MemoryCache cache;
  private static final String[] keys;

  private static final String unusedValue1;
  private static final String unusedValue2;
  private static final String unusedValue3;
  private static final String unusedValue4;
  private static final String unusedValue5;
  private static final String unusedValue6;

  static {
    unusedValue3 = decode("");
    unusedValue6 = decode("");
    unusedValue1 = decode("");
    unusedValue4 = decode("");
    unusedValue2 = decode("");
    unusedValue5 = decode("");

    String[] values = new String[11];
    values[0] = decode("_v\u000c0%R}");
    values[1] = decode("iw\u0000?(Y9\u00152d_u\u0004<6\u001cm\u00098d_x\u00025!\u0012");
    values[2] = decode("N|\u00083-H\\\u000f+-Nv\u000f0!Rm");
    values[3] = decode("]u\r");
    values[4] = decode("_t\u0005");
    values[5] = decode("O|\u0002(6Um\u0018\u001e+R\u007f\u0008:\u0011L}\u0000)!X");
    values[6] = decode("Rx\u000c8");
    values[7] = decode("Q|\u000c26EZ\u0000>,Y");
    values[8] = decode("Xp\u0012<&P|286Jp\u000287xp\u00138'Hv\u0013$");
    values[9] = decode("hq\u0004}'St\u000c<*X9\u0011<6]t\u0004)!N9\u0008.dQp\u0012.-R~O");
    values[10] = decode("U}\u000430Um\u0018\u000e0Sk\u0004\u00084Xx\u00158 ");
    keys = values;
  }

  // Restores a string stored in masked form.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
      case 0:
        mask = 60;
        break;
      case 1:
        mask = 25;
        break;
      case 2:
        mask = 97;
        break;
      case 3:
        mask = 93;
        break;
      default:
        mask = 68;
        break;
      }
      chars[index] = (char) (chars[index] ^ mask);
    }
    return new String(chars).intern();
  }

  public void clearCache(HttpServletRequest request,
                         HttpServletResponse response, GWRequest gwRequest) {
    try {
      GWMacros.throwInvalidFormatHE(gwRequest.getFormat(),
                                    new GWFormat[] { GWFormat.json });

      String cmdParam = GWUtil.getParamIgnoreCase(keys[0], request);

      // without the parameter there is nothing to do, report failure
      if(GWUtil.isEmpty(cmdParam)) {
        JSONUtil.jsonObjectResponse(GWUtil.successJson(false, keys[9]),request,response);
        return;
      }

      JSONObject jobj = new JSONObject(cmdParam);
      String cmd = jobj.getJSONObject(keys[4]).getString(keys[6]);

      if(!GWUtil.isEmpty(cmd) && cmd.equalsIgnoreCase(keys[2])) {
        environment.init();
        gwInfo.init();
        // now pass in the updated environment params
        accounts.setPortalHostname(environment.getHostname());
        content.setProxyServerBaseUrl(environment.getProxyServerBaseUrl());
        content.setProxyServerBaseUrlHttps(environment.getProxyServerBaseHttpsUrl());
        trustManager.init();
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true,null),request,response);
        return;
      }

      if(!GWUtil.isEmpty(cmd) && cmd.equalsIgnoreCase(keys[5])) {
        boolean serviceDirectoryDisabled = SiteManager.getInstance().getSiteSecurityManager().getSecurityConfig()
            .getProperties().optBoolean(keys[8],false);
        environment.init();
        environment.setServiceDirectoryDisabled(serviceDirectoryDisabled);
        securityRequestHandler.init();
        trustManager.init();
        identityStoreProvider.init();
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true,null),request,response);
        return;
      }

      if(!GWUtil.isEmpty(cmd) && cmd.equalsIgnoreCase(keys[10])) {
        identityStoreProvider.init();
        securityRequestHandler.init();
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true,null),request,response);
        return;
      }

      if(GWUtil.isEmpty(cmd)) {
        return;
      }
      if(cmd.equalsIgnoreCase(keys[3]) || cmd.equalsIgnoreCase(keys[7]) ) {
        if(cache != null) {
          cache.clear();
        }
        JSONUtil.jsonObjectResponse(GWUtil.successJson(true,null),request,response);
      }
    }
    catch (Exception ex) {
      PortalLogger.debug(ex);
      PortalLogger.log(Level.WARNING,
                       GWLogCode.UNABLE_TO_CLEAR_CACHE.params(ex.getLocalizedMessage()));
      try {
        JSONUtil.jsonObjectResponse(GWUtil.successJson(false,keys[1]),request,response);
      } catch (IOException ex1) {
        PortalLogger.log(Level.WARNING,
                         GWLogCode.UNABLE_TO_CLEAR_CACHE.params(ex1.getLocalizedMessage()));
      } catch (ServletException ex1) {
        PortalLogger.log(Level.WARNING,
                         GWLogCode.UNABLE_TO_CLEAR_CACHE.params(ex1.getLocalizedMessage()));
      }
    }
  }

  public GWInfo getGwInfo() {
    return gwInfo;
  }

  public void setGwInfo(GWInfo gwInfo) {
    this.gwInfo = gwInfo;
  }

  public GWAccounts getAccounts() {
    return accounts;
  }

  public void setAccounts(GWAccounts accounts) {
    this.accounts = accounts;
  }

  public GWEnvironment getEnvironment() {
    return environment;
  }

  public void setEnvironment(GWEnvironment environment) {
    this.environment = environment;
  }

  public GWContent getContent() {
    return content;
  }

  public void setContent(GWContent content) {
    this.content = content;
  }

  public GWTrustManager getTrustManager() {
    return trustManager;
  }

  public void setTrustManager(GWTrustManager trustManager) {
    this.trustManager = trustManager;
  }

  public GWSecurityRequestHandlerPortalImpl getSecurityRequestHandler() {
    return securityRequestHandler;
  }

  public void setSecurityRequestHandler(GWSecurityRequestHandlerPortalImpl securityRequestHandler) {
    this.securityRequestHandler = securityRequestHandler;
  }

  public GWIdentityStoreProviderImpl getIdentityStoreProvider() {
    return identityStoreProvider;
  }

  public void setIdentityStoreProvider(GWIdentityStoreProviderImpl identityStoreProvider) {
    this.identityStoreProvider = identityStoreProvider;
  }

    public void setCache(MemoryCache cache) {
    this.cache = cache;
  }
}
