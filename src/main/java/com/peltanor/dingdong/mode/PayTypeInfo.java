/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.peltanor.dingdong.mode;

public class PayTypeInfo {
}
