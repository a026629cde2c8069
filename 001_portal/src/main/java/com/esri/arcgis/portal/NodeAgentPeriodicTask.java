package com.esri.arcgis.portal;

import java.util.TimerTask;

/**
 * A plug-in that the PluginManager's timer runs every getPeriodicInterval() minutes.
 */
public abstract class NodeAgentPeriodicTask extends TimerTask implements NodeAgentPlugin {

	private TimerTask scheduled;

	/**
	 * A new timer task that runs this plug-in. A timer task that was cancelled can't be scheduled again,
	 * so each start or resume schedules a new one, and cancel() cancels the last one.
	 */
	public synchronized TimerTask newTimerTask() {
		scheduled = new TimerTask() {
			public void run() {
				NodeAgentPeriodicTask.this.run();
			}
		};
		return scheduled;
	}

	/**
	 * Cancels only the last task that newTimerTask made. It answers false when none was made or
	 * that one was already cancelled.
	 */
	public synchronized boolean cancel() {
		return scheduled != null && scheduled.cancel();
	}
}
