/*
 * Stand-in for the share service's SDK, which can't be had here: what a finished share reports.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
