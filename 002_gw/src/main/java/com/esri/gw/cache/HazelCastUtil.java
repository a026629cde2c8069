package com.esri.gw.cache;

import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

/** The web app's one Hazelcast instance. */
public class HazelCastUtil {

    private static final HazelCastUtil INSTANCE = new HazelCastUtil();

    private HazelcastInstance hazelcast;

    public static HazelCastUtil getInstance() {
        return INSTANCE;
    }

    /** The running instance, started with the first config given, with its phone-home off. */
    public synchronized HazelcastInstance getHazelcastInstance(Config config) {
        if (hazelcast == null || !hazelcast.getLifecycleService().isRunning()) {
            config.setProperty("hazelcast.phone.home.enabled", "false");
            hazelcast = Hazelcast.newHazelcastInstance(config);
        }
        return hazelcast;
    }
}
