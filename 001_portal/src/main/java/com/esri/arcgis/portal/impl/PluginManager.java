package com.esri.arcgis.portal.impl;

import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.NodeAgentPeriodicTask;
import com.esri.arcgis.portal.NodeAgentPlugin;
import com.esri.arcgis.portal.plugins.UninstallPlugin;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * It is responsible for loading all plug-ins.
 *
 */
public class PluginManager extends Manager {

	private NodeAgentContext context = null;
	private Map<String, NodeAgentPlugin> plugins = new HashMap<String, NodeAgentPlugin>();
	private Timer timer = null;
	private Logger logger = Logger.getLogger(PluginManager.class.getName());
	private static final String[] STRINGS;

	// Decodes the encoded string table.
	static {
		String[] decoded = new String[15];
		String[] target = decoded;
		int index = 0;
		String encoded = "Tt!2Rmvt";
		int next = -1;
		outer: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int slot = pos;
					while (true) {
						char ch = work[slot];
						int key;
						switch (pos % 5) {
							case 0:
								key = 4;
								break;
							case 1:
								key = 24;
								break;
							case 2:
								key = 84;
								break;
							case 3:
								key = 85;
								break;
							default:
								key = 127;
								break;
						}
						work[slot] = (char) (ch ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						slot = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= pos) {
					String value = new String(buffer).intern();
					switch (current) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "jw00\u001ec}:!Qnk;;";
							next = 1;
							continue outer;
						case 1:
							target[index] = value;
							target = decoded;
							index = 3;
							encoded = "Gt5&\u000c$";
							next = 2;
							continue outer;
						case 2:
							target[index] = value;
							target = decoded;
							index = 4;
							encoded = "Hw51\u001a`8$9\nc5=;_";
							next = 3;
							continue outer;
						case 3:
							target[index] = value;
							target = decoded;
							index = 5;
							encoded = "*";
							next = 4;
							continue outer;
						case 4:
							target[index] = value;
							target = decoded;
							index = 6;
							encoded = "$q'u\u0013ky00\u001b*";
							next = 5;
							continue outer;
						case 5:
							target[index] = value;
							target = decoded;
							index = 7;
							encoded = "m\u007f::\ra]&'\u0010v";
							next = 6;
							continue outer;
						case 6:
							target[index] = value;
							target = decoded;
							index = 8;
							encoded = "Tt!2Rmvt";
							next = 7;
							continue outer;
						case 7:
							target[index] = value;
							target = decoded;
							index = 9;
							encoded = "$k5,\u000c$q u\u0016w8$0\rmw0<\u001c$z!!_mkt;\u0010p85u1k|1\u0014\u0018av \u0005\u001avq;1\u0016gL5&\u0014*";
							next = 8;
							continue outer;
						case 8:
							target[index] = value;
							target = decoded;
							index = 10;
							encoded = "Jw00>c}:!+mu1'";
							next = 9;
							continue outer;
						case 9:
							target[index] = value;
							target = decoded;
							index = 11;
							encoded = "Tt!2Rmvt";
							next = 10;
							continue outer;
						case 10:
							target[index] = value;
							target = decoded;
							index = 12;
							encoded = "$k5,\u000c$q u\u0016w8$0\rmw0<\u001c$z!!_mkt;\u0010p85u1k|1\u0014\u0018av \u0005\u001avq;1\u0016gL5&\u0014*";
							next = 11;
							continue outer;
						case 11:
							target[index] = value;
							target = decoded;
							index = 13;
							encoded = "@}20\rvq:2_pp1u\njq:&\u000bet8u\u0010b8 =\u001a$M:<\u0011wl59\u0013Tt!2\u0016j8 :_pp1u\u001aj|z";
							next = 12;
							continue outer;
						case 12:
							target[index] = value;
							target = decoded;
							index = 14;
							encoded = "Qv=;\u000cpy89\u0016j\u007ft%\u0013q\u007fy<\u0011$";
							next = 13;
							continue outer;
						case 13:
							target[index] = value;
							STRINGS = decoded;
							break outer;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "$q'u\u0011klt4_jw00_e\u007f1;\u000b$h8 \u0018)q:{";
							next = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}

	public PluginManager(NodeAgentContext context) {
		this.context = context;
	}

	/**
	 * Sets a new node agent context.
	 * 
	 * @param context the node agent context
	 */
	public void setContext(NodeAgentContext context) {
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see com.esri.arcgis.portal.impl.Manager#load()
	 */
	public void load() throws NodeAgentException {
		try {
			Map pluginsConfig = load(STRINGS[2]);
			if (pluginsConfig == null) {
				return;
			}

			for (String pluginClass : (Set<String>) pluginsConfig.keySet()) {

				Map pluginConfig = (Map) pluginsConfig.get(pluginClass);

				//Create an instance passing parameters.
				Object plugin = null;
				try {
					plugin = Class.forName(pluginClass).newInstance();
					if (!(plugin instanceof NodeAgentPlugin)) {
						throw new Exception(STRINGS[3] + pluginClass + STRINGS[1]);
					}
				} catch (Exception e) {
					boolean ignoreError = Boolean.parseBoolean((String) pluginConfig.get(STRINGS[7]));

					if (ignoreError) {
						logger.log(Level.WARNING, e.getLocalizedMessage());
						continue;
					}
					throw e;
				}

				NodeAgentPlugin nodeAgentPlugin = (NodeAgentPlugin)plugin;
				nodeAgentPlugin.load(pluginConfig, this.context);

				this.plugins.put(nodeAgentPlugin.getName(), nodeAgentPlugin);
				logger.finest(STRINGS[0] + nodeAgentPlugin.getName() + STRINGS[6]);
				System.out.println(STRINGS[4] + nodeAgentPlugin.getName() + STRINGS[5]);
			}
		} catch (Exception e) {
			throw new NodeAgentException(e);
		}
	}

	/**
	 * Starts the task scheduler
	 * 
	 * @throws NodeAgentException
	 */
	public void start() throws NodeAgentException {
		if (this.timer != null) {
			this.timer.cancel();
		}

		this.timer = new Timer(STRINGS[10], true);

		for (String pluginName : this.plugins.keySet()) {
			start(pluginName);
		}
	}

	public void start(String pluginName) throws NodeAgentException {
		NodeAgentPlugin plugin = this.plugins.get(pluginName);
		plugin.start();

		if (plugin.isPeriodicTask()) {
			if (!(plugin instanceof NodeAgentPeriodicTask)) {
				throw new RuntimeException(STRINGS[11] + plugin.getName() + STRINGS[12]);
			}

			NodeAgentPeriodicTask npt = (NodeAgentPeriodicTask)plugin;
			timer.scheduleAtFixedRate(npt.newTimerTask(), new Date(), plugin.getPeriodicInterval() * 60L* 1000L);
		}
	}

	/**
	 * Stops the task scheduler
	 * 
	 * @throws NodeAgentException
	 */
	public void stop() throws NodeAgentException {
		for (String pluginName : this.plugins.keySet()) {
			stop(pluginName);
		}

		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	/**
	 * Resume the plugin with specific name
	 * 
	 * @param pluginName
	 * @throws NodeAgentException
	 */
	public void resumePlugin(String pluginName) throws NodeAgentException {
		NodeAgentPlugin plugin = this.plugins.get(pluginName);
		plugin.resumePlugin(pluginName);

		if (plugin.isPeriodicTask()) {
			if (!(plugin instanceof NodeAgentPeriodicTask)) {
				throw new RuntimeException(STRINGS[8] + plugin.getName() + STRINGS[9]);
			}

			NodeAgentPeriodicTask npt = (NodeAgentPeriodicTask)plugin;
			timer.scheduleAtFixedRate(npt.newTimerTask(), new Date(), plugin.getPeriodicInterval() * 60L* 1000L);
		}
	}

	/**
	 * Pause the plugin with specific name
	 * 
	 * @param pluginName 
	 * @throws NodeAgentException
	 */
	public void pausePlugin(String pluginName) throws NodeAgentException {

		NodeAgentPlugin plugin = this.plugins.get(pluginName);
		plugin.pausePlugin(pluginName);

		if (plugin.isPeriodicTask()) {
			if (plugin instanceof NodeAgentPeriodicTask) {
				NodeAgentPeriodicTask npt = (NodeAgentPeriodicTask)plugin;
				npt.cancel();
			}
		}
	}

	/**
	 * Stops the plug-in with the given name and cancels its periodic task,
	 * if it has one.
	 *
	 * @param pluginName Name of the plug-in to stop.
	 * 
	 * @throws NodeAgentException
	 */
	public void stop(String pluginName) throws NodeAgentException {
		//Stop the plug-in.
		NodeAgentPlugin plugin = this.plugins.get(pluginName);
		plugin.stop();

		if (plugin.isPeriodicTask()) {
			if (plugin instanceof NodeAgentPeriodicTask) {
				NodeAgentPeriodicTask npt = (NodeAgentPeriodicTask)plugin;
				npt.cancel();
			}
		}
	}

	/**
	 * Calls the install method of all the plug-ins.
	 *
	 * @throws NodeAgentException
	 */
	public void install() throws NodeAgentException {
		for (NodeAgentPlugin plugin : this.plugins.values()) {
			plugin.install();
		}
	}

	/**
	 * Calls the uninstall() method of each plug-in. If an UninstallPlugin is
	 * found among the plug-ins, its call is deferred until all other plug-in
	 * uninstall methods are called.
	 *
	 * @throws NodeAgentException
	 */
	public void uninstall() throws NodeAgentException {
		NodeAgentPlugin uninstallPlugin = null;

		for (NodeAgentPlugin plugin : this.plugins.values()) {
			if (plugin instanceof UninstallPlugin) {
				logger.log(Level.INFO, STRINGS[13]);
				uninstallPlugin = plugin;
				//Do not call the uninstall on the uninstallPlugin now.
				continue;
			}

			logger.log(Level.INFO, STRINGS[14] + plugin.getName());
			plugin.uninstall();
		}

		//Call the uninstall method of uninstallPlugin now.
		if(uninstallPlugin != null) {
			uninstallPlugin.uninstall();
		}
	}
}
