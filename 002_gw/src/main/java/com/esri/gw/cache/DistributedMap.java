package com.esri.gw.cache;

import com.esri.arcgis.portal.admin.AdminProperties;
import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DistributedMap<K, V> implements Map<K, V> {

    private Map<K, V> delegate = null;
    private HazelcastInstance hazelcast = null;
    private String mapName = null;

    private static final String[] settingNames;

    static {
        String[] values = new String[4];
        values[0] = decode("2K\u000e]G9K\u0007L{5X\u0000");
        values[1] = decode("2K\u000e]G9K\u0007L{5X\u0000{D/D\u0000");
        values[2] = decode("=X\u001bM[\nK\u0007K\\5X\u0010");
        values[3] = decode("=X\u001bM[\u0014K\u0019]");
        settingNames = values;
    }

    // Restores a string stored in masked form.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
            case 0:
                mask = 90;
                break;
            case 1:
                mask = 42;
                break;
            case 2:
                mask = 116;
                break;
            case 3:
                mask = 56;
                break;
            default:
                mask = 43;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public DistributedMap(String mapName, ArrayList<String> machineList, Properties hazelCastSettings) {
        configure(mapName, machineList, hazelCastSettings);
    }

    private void configure(String mapName, ArrayList<String> mList, Properties hazelCastSettings) {
        if (mapName==null || mapName.isEmpty() || hazelCastSettings==null || hazelCastSettings.isEmpty() || mList==null || mList.size()==0) {
            return;
        }

        final String groupName = hazelCastSettings.getProperty(settingNames[3]);
        final String groupPassword = hazelCastSettings.getProperty(settingNames[2]);

        Config config = new Config();
        config.getGroupConfig().setName(groupName);
        config.getGroupConfig().setPassword(groupPassword);

        NetworkConfig networkConfig = config.getNetworkConfig();
        networkConfig.setPort(Integer.parseInt(AdminProperties.get(settingNames[0])));
        networkConfig.setPortAutoIncrement(true);
        networkConfig.setPortCount(Integer.parseInt(AdminProperties.get(settingNames[1])));

        JoinConfig join = networkConfig.getJoin();
        //Disabling MULTICAST
        join.getMulticastConfig().setEnabled(false);

        //Enabling TCP-IP
        TcpIpConfig tcpIpConfig = join.getTcpIpConfig();

        for (String m : mList) {  // add each machine as a cluster member
            tcpIpConfig.addMember(m);
        }

        tcpIpConfig.setEnabled(true);
        tcpIpConfig.setConnectionTimeoutSeconds(1800);

        Map mapConfigs = config.getMapConfigs();
        MapConfig mapConfig = new MapConfig();
        mapConfig.setName(mapName);
        mapConfig.setTimeToLiveSeconds(600);

        // add our map config to the map configs
        mapConfigs.put(mapName, mapConfig);

        // get the Hazelcast instance for this config
        hazelcast = HazelCastUtil.getInstance().getHazelcastInstance(config);

        this.mapName = mapName;
        delegate = hazelcast.getMap(mapName);
    }

    public void clear() {
        if (delegate == null){
            return;
        }

        delegate.clear();
    }

    public boolean containsKey(Object key) {
        if (key==null || delegate == null || delegate.isEmpty()){
            return false;
        } else {
            return delegate.containsKey(key);
        }
    }

    public boolean containsValue(Object value) {
        if (value==null || delegate == null || delegate.isEmpty()){
            return false;
        } else {
            return delegate.containsValue(value);
        }
    }

    public Set<Map.Entry<K,V>> entrySet() {
        if (delegate == null){
            return null;
        }

        return delegate.entrySet();
    }

    public V get(Object key) {
        if (key == null || delegate == null){
            return null;
        }

        return delegate.get(key);
    }

    public boolean isEmpty() {
        if (delegate == null){
            return false;
        }

        return delegate.isEmpty();
    }

    public Set<K> keySet() {
        if (delegate == null){
            return null;
        }

        return delegate.keySet();
    }

    public V put(K key, V value) {
        if (key == null || value == null || delegate == null){
            return null;
        }

        return delegate.put(key, value);
    }

    public void putAll(Map<? extends K, ? extends V> kVMap) {
        delegate.putAll(kVMap);
    }

    public V remove(Object key) {
        if (delegate == null){
            return null;
        }

        return delegate.remove(key);
    }

    public int size() {
        if (delegate == null){
            return 0;
        }

        return delegate.size();
    }

    public Collection<V> values() {
        return delegate.values();
    }

    public long incr(K key, long v, long defaultV, int expireTime) {
        long rv = v;
        if (delegate == null){
            return rv;
        }

        IMap imap = hazelcast.getMap(mapName);

        try {

            imap.lock(key);
            String cV = (String)imap.get(key);

            if(cV == null) {
                imap.put(key, String.valueOf(v), expireTime, TimeUnit.SECONDS);
                return rv;
            }

            rv = Long.parseLong(cV) + v;
            imap.put(key, String.valueOf(rv), expireTime, TimeUnit.SECONDS);
        }

        catch(Exception e) {
            // keep the last computed value
        }
        finally {
            imap.unlock(key);
        }

        return rv;
    }
}
