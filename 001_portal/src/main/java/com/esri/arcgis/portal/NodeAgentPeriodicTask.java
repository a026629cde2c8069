package com.esri.arcgis.portal;

import java.util.TimerTask;

/**
 * A plug-in that the PluginManager's timer runs every getPeriodicInterval() minutes.
 */
public abstract class NodeAgentPeriodicTask extends TimerTask implements NodeAgentPlugin {
}
