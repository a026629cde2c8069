package com.esri.arcgis.portal.plugins;

import com.esri.arcgis.datastore.portalclient.PortalDSClient;
import com.esri.arcgis.discovery.CommonLogCode;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.portal.NodeAgentContext;
import com.esri.arcgis.portal.NodeAgentException;
import com.esri.arcgis.portal.NodeAgentLogCode;
import com.esri.arcgis.portal.NodeAgentPlugin;
import com.esri.arcgis.portal.admin.AdminProperties;
import com.esri.arcgis.portal.admin.core.client.SharingAPIClient;
import com.esri.arcgis.portal.admin.core.security.TokenConfig;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestore;
import com.esri.arcgis.portal.admin.core.site.backuprestore.BackupRestoreInfo;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;
import com.esri.arcgis.portal.impl.ConfigManager;
import com.esri.arcgis.portal.impl.NodeAgent;
import com.esri.arcgis.portal.util.EnhancedProperties;
import com.esri.arcgis.portal.util.IPUtil;
import com.esri.arcgis.portal.util.PathFinder;
import com.esri.arcgis.portal.util.PostgresUtil;
import com.esri.arcgis.portal.util.ProcessUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.portal.util.TomcatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ProcessMonitor implements NodeAgentPlugin {
	
	private Logger logger = null;
	private Map<String, String> properties = null;
	
	private long monitorIntervalMillis = 60000;
	
	private WatchdogThread watchdogThread = null;
	
	// Encoded string tables, decoded when the class is loaded
	private static final String[] STRINGS = decode(new String[] {")]1\u0009a\n\\\u0013\u0005j\u0010[1\u0018", "\r@3\u0009e\r", "\u001dN*\u000bf\u0018\\;", "\u0009@-\u001ec\u000bJ-Dh\u0016H", "\u0014@0\u0003p\u0016]\u0017\u0004p\u001c](\u000bh", "\u0014@0\u0003p\u0016]\u0017\u0004p\u001c](\u000bh", "\r@3\u0009e\r", ")]1\u0009a\n\\;\u0019$\u001dF:Jj\u0016[~\u0019p\u0016_~\u0003jY[7\u0007aB\u000f5\u0003h\u0015F0\r$\rG;\u0007$\rG,\u0005q\u001eG~\u001el\u001cF,Jt\u0010K~\u000cm\u0015J-D"},
			new int[] {121, 47, 94, 106, 4});
	
	private static final String[] WATCHDOG_STRINGS = decode(new String[] {"wzg\u0009\u0018szw\u001c", "vtg\u0000\u001dupJ\u0009\u0019~", "kzv\u001c\u0015w8g\u0007\u001a}|cF\u0004izt\r\u0006o|a\u001b", "ozo\r\u001aH}e\u001a\u0011\u007f^a\u0011", "nfa<\u001bppj;\u001czga\u000c?~l", "ozo\r\u001aH}e\u001a\u0011\u007f^a\u0011", "\u007fw)\u000b\u001bu{a\u000b\u0000rzjF\u001ehzj", "Ozo\r\u001a;fl\u0009\u0006~q$\u0003\u0011b9$\u0003\u0011ka$\u0001\u001a;fp\r\u0004;bm\u001c\u001c;al\rTozo\r\u001a;vk\u0006\u0012rrq\u001a\u0015o|k\u0006", "ogq\r", "nfa<\u001bppj;\u001czga\u000c?~l", "ozo\r\u001aH}e\u001a\u0011\u007f^a\u0011", "szw\u001c"},
			new int[] {27, 21, 4, 104, 116});
	
	private static String[] decode(String[] encoded, int[] key) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ key[j % key.length]);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}
	
	@Override
	public String getName() {
		return STRINGS[0];
	}

	@Override
	public void load(Map<String, String> props, NodeAgentContext ctx) throws NodeAgentException {
		this.properties = props;
		this.logger = ctx.getLogger();
		
		// Get the monitor interval. 
		if (props.containsKey(STRINGS[4])){
			monitorIntervalMillis = Long.parseLong(props.get(STRINGS[5])); // in minutes
			monitorIntervalMillis = monitorIntervalMillis * 60 * 1000;
		}
	}

	@Override
	public void install() throws NodeAgentException {	
		// Not implemented
	}

	@Override
	public void start() throws NodeAgentException {
		
		try {
			logger.log(Level.INFO, NodeAgentLogCode.STARTING_PROCESS_MONITOR);
			watchdogThread = new WatchdogThread();
			watchdogThread.setDaemon(true);
			watchdogThread.start();
		}
		catch (Exception e) {
			logger.log(Level.WARNING, NodeAgentLogCode.PROCESS_MON_FAILED_TO_START, e.getLocalizedMessage());
			throw new NodeAgentException(e);
		}
	}

	@Override
	public void stop() throws NodeAgentException {
		if(watchdogThread != null){
			watchdogThread.stopThread();
		}
		File processTerminationFilePath = PathFinder.getProcessTerminationFile();
		if(processTerminationFilePath.exists()){
			processTerminationFilePath.delete();
		}
		try {
			logger.log(Level.INFO, NodeAgentLogCode.STOPPING_PROCESS_MON);
			final CountDownLatch latch = new CountDownLatch(3);				
			Thread webThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						logger.log(Level.INFO, NodeAgentLogCode.STOPPING_WEB_SERVER);
						stopWebServer();
					}
					catch (Exception e) {
						logger.log(Level.WARNING, CommonLogCode.NO_CODE, e.getLocalizedMessage());
					}
					finally {
						latch.countDown();
					}
				}
			});
			webThread.setDaemon(true);
			webThread.start();
			
			Thread dbThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						logger.log(Level.INFO, NodeAgentLogCode.STOPPING_DATABASE);
						stopDatabase();
					}
					catch (Exception e) {
						logger.log(Level.WARNING, CommonLogCode.NO_CODE, e.getLocalizedMessage());
					}
					finally {
						latch.countDown();
					}
				}
			});
			dbThread.setDaemon(true);
			dbThread.start();
			
			Thread elasticThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						stopElasticsearch();
					}
					catch (Exception e) {
						logger.log(Level.WARNING, CommonLogCode.NO_CODE, e.getLocalizedMessage());
					}
					finally {
						latch.countDown();
					}
				}
				
				private void stopElasticsearch(){
					
					try {
						final PortalDSClient ds = new PortalDSClient();
						boolean isElasticRunning = ds.isElasticsearchRunningOnLocal();
						if(isElasticRunning){
							logger.log(Level.WARNING, NodeAgentLogCode.STOP_ELASTIC_INSTANCE);
							ds.stopDataStore(null);
							logger.log(Level.WARNING, NodeAgentLogCode.STOPPED_ELASTIC_INSTANCE);
							
							// Sleep for sometime. Give some time for Elasticsearch to quit
							Thread.sleep( 15 * 1000);
						}
					}
					catch (Exception e) {
						logger.debug(e);
					}
				}
			});
			elasticThread.setDaemon(true);
			elasticThread.start();
			
			if (!latch.await(10, NodeAgent.THREAD_KILL_WAIT_TIME_UNITS)) {
				logger.debug(STRINGS[7]);
				ProcessUtil.killProcessesFromPidFiles();
			}
			logger.log(Level.INFO, NodeAgentLogCode.ALL_PROCESSES_HAVE_BEEN_STOPPED);
		}
		catch (Exception e) {
			logger.log(Level.WARNING, NodeAgentLogCode.PROCESS_MON_FAILED_TO_STOP, e.getLocalizedMessage());
			throw new NodeAgentException(e);
		}
	}

	@Override
	public void uninstall() throws NodeAgentException {	
		stop();
	}

	@Override
	public boolean isPeriodicTask() {	
		return false;
	}

	@Override
	public long getPeriodicInterval() {	
		return 0;
	}
	
	private void startDatabase() throws Exception {
		ConfigManager cm = new ConfigManager();
		
		String dataDirectory = cm.getDBDir();
		
		// Nothing to start if the data directory is missing or empty
		File dataDirectoryFile = new File(dataDirectory);
		File[] listFiles = dataDirectoryFile.listFiles();
		if(listFiles == null || listFiles.length <= 0){
			return;
		}
		
		int port = cm.getDBPort();
		File logDirectory = new File(cm.getLogDir() + File.separator + STRINGS[2]);
		if(!logDirectory.exists()){
			logDirectory.mkdirs();
		}
		String logFilePath = logDirectory.getAbsolutePath() + File.separator + STRINGS[3];
		
		// Start postgres
		PostgresUtil.startServer(PathFinder.getDBHomeDir(), dataDirectory, logFilePath, port);
	}
	
	private void stopDatabase() throws Exception {
		ConfigManager cm = new ConfigManager();
		String dataDirectory = cm.getDBDir();
		int port = cm.getDBPort();
		// Stop postgres
		PostgresUtil.stopServer(PathFinder.getDBHomeDir(), dataDirectory, port);
	}
	
	private void startWebServer() throws Exception {
		logger.log(Level.INFO, NodeAgentLogCode.STARTING_WEB_SERVER);
		ProcessUtil.killProcessesFromPidFiles(STRINGS[1]);
		TomcatUtil.startServer(PathFinder.getWebServerHomeDir());
		logger.log(Level.INFO, NodeAgentLogCode.STARTED_WEBSERVER);
	}
	
	private void stopWebServer() throws Exception {
		TomcatUtil.stopServer(PathFinder.getWebServerHomeDir());
		ProcessUtil.killProcessesFromPidFiles(STRINGS[6]);
	}
	
	private class WatchdogThread extends Thread {
		private volatile boolean stopRequested = false;
		private boolean skipDbCheckLogged = false;
		
		@Override
		public void run() {
			boolean oneTimeRun = HAPlugin.oneTimeRun;
			logger.log(Level.INFO, NodeAgentLogCode.STARTING_WATCHDOG_THREAD_RUN);
			while(!stopRequested){
				try{
					// Stop any processes scheduled to be stopped 
					try {
						File processesToTerminateFilePath = PathFinder.getProcessTerminationFile();
						if(processesToTerminateFilePath.exists()){
							logger.log(Level.INFO, NodeAgentLogCode.KILLING_PROCESSES_MARKED_FOR_TERMINATION);
							
							String processName = null;
							BufferedReader bfr = new BufferedReader(new FileReader(processesToTerminateFilePath));
							while((processName = bfr.readLine()) != null){
								logger.log(Level.INFO, NodeAgentLogCode.KILLING_PROCESS.params(processName));
								ProcessUtil.killProcessesFromPidFiles(processName);
								logger.log(Level.INFO, NodeAgentLogCode.KILLED_ALL_PROCESSES_MARKED_FOR_TERMINATION);
								if (oneTimeRun) { // Single pass
									break;
								}
							}
							bfr.close();
							if(processesToTerminateFilePath.exists()){
								processesToTerminateFilePath.delete();
							}
							Thread.sleep(5 * 1000);
						}
					}
					catch (Exception e) {
						logger.debug(e);
						logger.log(Level.WARNING, NodeAgentLogCode.ERROR_DURING_KILL_ROUTINE, e.getLocalizedMessage());
					}
					
					try {
						ConfigStoreConnection configStoreConnection = ConfigStoreFactory.getConfigStoreConnection();
						if(configStoreConnection != null){
							renameMachine();
							startElasticsearchIfNotRunning();
							
							// Start postgres if not running		
							try {
								ConfigManager cm = new ConfigManager();
								String dataDirectory = cm.getDBDir();
								int port = cm.getDBPort();
								File dbConnectionFile = new File(dataDirectory + File.separator + WATCHDOG_STRINGS[6]);
								String dbHost = WATCHDOG_STRINGS[0];
								String localHost = AdminProperties.get(WATCHDOG_STRINGS[1]);
								if(dbConnectionFile.exists()){
									dbHost = ConfigStoreFactory.readConnectionFromDisk(dbConnectionFile.getAbsolutePath()).getString(WATCHDOG_STRINGS[11]);
								}
									
								if(!stopRequested && (StringUtil.normalize(localHost, StringUtil.LOWER).equalsIgnoreCase(StringUtil.normalize(dbHost, StringUtil.LOWER)) && (!PostgresUtil.isServerRunning(PathFinder.getDBHomeDir(), dataDirectory, port)))){
									logger.log(Level.WARNING, NodeAgentLogCode.DB_SERVER_FOUND_STOPPED);
									
									startDatabase();
									
									new SharingAPIClient(configStoreConnection).updateDBRegisteredApps(null, false);
									
									try {
										EnhancedProperties gwProperties = new EnhancedProperties(PathFinder.getGwConfigPropertiesFilePath());
										if( gwProperties.containsKey(WATCHDOG_STRINGS[4]) && 
											StringUtil.normalize(gwProperties.getString(WATCHDOG_STRINGS[9]), StringUtil.LOWER).equalsIgnoreCase(WATCHDOG_STRINGS[8])){
											try {
												int tokenKeyUpdateCount = 5;
												while( (--tokenKeyUpdateCount > 0) ){
													try{
														logger.log(Level.INFO, NodeAgentLogCode.UPDATING_TOKEN_SHARED_KEY_IN_SHARING_API_TO_MATCH_TOKEN_CONFIGURATION);
														TokenConfig tokenConfigurationObject = SiteManager.getInstance().getSiteSecurityManager().getTokenConfiguration();
														if(tokenConfigurationObject != null){
															gwProperties.setProperty(WATCHDOG_STRINGS[5], tokenConfigurationObject.getSharedKey());
															gwProperties.save();
															
															String strConfigPropertiesFilePath = PathFinder.getConfigDir() + File.separator + WATCHDOG_STRINGS[2];
															EnhancedProperties configProperties = new EnhancedProperties(strConfigPropertiesFilePath);
															if(!configProperties.containsKey(WATCHDOG_STRINGS[3])){
																ConfigUtil.setProperty(strConfigPropertiesFilePath, WATCHDOG_STRINGS[10], tokenConfigurationObject.getSharedKey(), WATCHDOG_STRINGS[7]);
															}
														}
														break;
													}
													catch(Exception ex) {
														Thread.sleep(2000);
														if(oneTimeRun){
															break; // don't retry
														}
													}
												}
											}
											catch (Exception e) {
												//do not fail PM plugin restart due to this failure
											}
										}
									}
									catch (Exception e) {
										//do not fail PM plugin restart due to rare and recoverable exception
									}			
								}
								
								try {
									String walArchiveDir = ConfigUtil.getWalArchiveDir();
									String baseBackupDir = ConfigUtil.getDBBaseBackupDir();
									long maxWalSize = ConfigUtil.getMaxWalSize();
									long folderSize = ConfigUtil.getFolderSize(walArchiveDir);
									if (folderSize >= maxWalSize) {
										BackupRestoreInfo info = BackupRestore.getInstance().getBackupRestoreInfo();
										if (info == null) {
											ConfigUtil.cleanDir(walArchiveDir);
										}
										if (info != null || oneTimeRun) {
											logger.log(Level.WARNING, NodeAgentLogCode.WAL_EXCEEDED_MAX_SIZE);
										}
									}
								}
								catch (Exception e) {
									logger.debug(e);
									logger.log(Level.SEVERE, CommonLogCode.NO_CODE, e.getLocalizedMessage());
								}
							}
							catch (Exception e) {
								logger.debug(e);
								logger.log(Level.WARNING, NodeAgentLogCode.ERROR_CHECKING_DB_STATUS.params(e.getLocalizedMessage()));
							}
						}
					}
					catch (Exception e) {
						if(!skipDbCheckLogged){
							logger.log(Level.VERBOSE, NodeAgentLogCode.SKIPPING_DB_CHECK);
							skipDbCheckLogged = true;
						}
					}	
					
					try {
						// Start tomcat
						if(!stopRequested && (!TomcatUtil.isServerRunning(PathFinder.getWebServerHomeDir()))){
							logger.log(Level.WARNING, NodeAgentLogCode.WEB_SEVER_FOUND_STOPPED);
							startWebServer();
						}
					}
					catch (Exception e) {
						logger.debug(e);
						logger.log(Level.WARNING, NodeAgentLogCode.ERROR_CHECKING_WEB_SERVER_STATUS.params(e.getLocalizedMessage()));
					}
					
					Thread.sleep(monitorIntervalMillis);
					if(stopRequested){
						logger.log(Level.INFO, NodeAgentLogCode.STOPPING_WATCHDOG_THREAD);
						break;
					}
				}
				catch(OutOfMemoryError e){
					logger.log(Level.WARNING, NodeAgentLogCode.NODE_AGENT_OUT_OF_MEM);
					try {
						Thread.sleep(5 * 1000);
					}
					catch (InterruptedException ie) {
						break;
					}
				}
				catch(Exception e){
					logger.debug(e);
					logger.log(Level.WARNING, NodeAgentLogCode.PROC_MONITOR_WATCHDOG_THREAD_ERROR, e.getLocalizedMessage());
					if(oneTimeRun){
						break; // don't retry
					}
				}
			}
		}
		
		private void renameMachine() {
			try {
				final String strFQLocalHost = IPUtil.getFQLocalHost();
				final PortalDSClient ds = new PortalDSClient();
				ds.renameMachine(strFQLocalHost);
			}
			catch (Exception e) {
				logger.debug(e);
			}
		}
		
		private void startElasticsearchIfNotRunning(){
			
			try {
					final PortalDSClient ds = new PortalDSClient();
					boolean isElasticRunning = ds.isElasticsearchRunningOnLocal();
					if(!isElasticRunning){
						logger.log(Level.WARNING, NodeAgentLogCode.START_ELASTIC_INSTANCE);
						ds.startDataStore(null);
						logger.log(Level.WARNING, NodeAgentLogCode.STARTED_ELASTIC_INSTANCE);
						
						// Sleep for sometime. Give some time for Elasticsearch to come back
						Thread.sleep( 15 * 1000);
					}
			}
			catch (Exception e) {
				logger.debug(e);
			}
		}
		
		public void stopThread() {
			stopRequested = true;
		}
	}

	@Override
	public void pausePlugin(String pluginName) throws NodeAgentException {
		logger.log(Level.DEBUG, NodeAgentLogCode.PAUSING_PROCESS_MONITOR_PLUGIN);
		if(watchdogThread != null){
			watchdogThread.stopThread();
		}
	}

	@Override
	public void resumePlugin(String pluginName) throws NodeAgentException {
		logger.log(Level.DEBUG, NodeAgentLogCode.RESUMING_PROCESS_MONITOR_PLUGIN);
		start();
	}
	
}
