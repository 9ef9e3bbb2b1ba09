/*
 * An empty model class with no fields or behaviour of its own.
 */
package com.peltanor.dingdong.mode;

public class AppInfo {
}
