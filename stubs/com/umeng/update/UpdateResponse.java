/*
 * Stand-in for Umeng's update service (a server that can't be had here): the answer of an update
 * check. The stand-in knows of no newer version, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
