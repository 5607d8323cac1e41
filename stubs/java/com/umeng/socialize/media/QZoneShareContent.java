/*
 * Stand-in for the share service's SDK, which can't be had here: this platform's share content.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
