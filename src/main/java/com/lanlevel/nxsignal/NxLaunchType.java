/*
 * Names the two kinds of app launch: a fresh open and a resume.
 */
package com.lanlevel.nxsignal;

public enum NxLaunchType {
    APP_OPEN,
    RESUME
}
