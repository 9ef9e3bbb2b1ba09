package com.peltanor.dingdong.mode;

/** The assigned master's position (order/map): the same fields as a nearby master. */
public class OrderMasterLocation extends PeripheryMaster {
}
