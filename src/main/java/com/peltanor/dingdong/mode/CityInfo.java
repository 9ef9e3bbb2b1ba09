package com.peltanor.dingdong.mode;

/** An open city (utils/openCity): id and name, shown in pickers. */
public class CityInfo extends AreaInfo {
}
