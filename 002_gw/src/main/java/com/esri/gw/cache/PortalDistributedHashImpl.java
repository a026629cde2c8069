package com.esri.gw.cache;

import com.esri.arcgis.portal.admin.core.security.SiteConfig;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public class PortalDistributedHashImpl implements MemoryCache {

    private DistributedMap<String, Object> distributedMap = null;

    private static final String[] propertyNames;

    static {
        String[] values = new String[2];
        values[0] = decode("}cv\u0010\u0007Tpt\u0000");
        values[1] = decode("}cv\u0010\u0007Jpj\u0016\u0000uc}");
        propertyNames = values;
    }

    // Restores a string stored in masked form.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
            case 0:
                mask = 26;
                break;
            case 1:
                mask = 17;
                break;
            case 2:
                mask = 25;
                break;
            case 3:
                mask = 101;
                break;
            default:
                mask = 119;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public PortalDistributedHashImpl(String mapName) {

        if (!SiteManager.getInstance().isSiteInitialized()) {
            return;
        }
        SiteConfig sc = null;
        ConfigStore cs = ConfigStoreFactory.getConfigStore();
        if (cs == null) {
            return;
        }
        sc = cs.getSiteConfig();
        if (sc == null) {
            return;
        }

        Properties hazelcastCacheProperties = new Properties();
        hazelcastCacheProperties.setProperty(propertyNames[0], sc.getSiteKey());
        hazelcastCacheProperties.setProperty(propertyNames[1], sc.getSitePassword());

        ArrayList<PortalMachine> machineList = cs.getAllPortalMachines();
        ArrayList<String> mList = new ArrayList<String>();

        for(PortalMachine machine : machineList) {
            mList.add(machine.getMachineName());
        }
        distributedMap = new DistributedMap<String, Object>(mapName, mList, hazelcastCacheProperties);
    }

    public void set(String key, int expirationInSeconds, Object object) {
        if (distributedMap != null) {
            distributedMap.put(key, object);
        }
    }

    public void set(String key, Object object) {
        if (distributedMap != null) {
            distributedMap.put(key, object);
        }
    }

    public Object get(String key) {
        Object rv = null;
        if (distributedMap != null) {
            if (distributedMap.containsKey(key)) {
                rv = distributedMap.get(key);
            }
        }
        return rv;
    }

    public Map<String, Object> getBulk(Collection<String> collection) {
        return null;
    }

    public void delete(String key) {
        if (distributedMap != null) {
            distributedMap.remove(key);
        }
    }

    public long incr(String ikey, int v, long defaultV, int expireTime) {
        long rv = v;
        if (distributedMap != null) {
            rv = distributedMap.incr(ikey, v, defaultV, expireTime);
        }
        return rv;
    }

    public void clear() {
        if (distributedMap != null) {
            distributedMap.clear();
        }
    }

}
