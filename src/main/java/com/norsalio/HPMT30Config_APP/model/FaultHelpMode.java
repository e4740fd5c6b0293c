package com.norsalio.HPMT30Config_APP.model;

import com.norsalio.HPMT30Config_APP.dbhelp.faultHelp;

/**
 * One entry of the fault help JSON, as read by JSONParsor: the same fields as a
 * dbhelp.faultHelp row, into which initFaultData copies it.
 */
public class FaultHelpMode extends faultHelp {

}
