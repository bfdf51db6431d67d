package com.obreto.netops.app.common;

/**
 * BroadCast Helper
 */
public class BroadCastHelper {
}
