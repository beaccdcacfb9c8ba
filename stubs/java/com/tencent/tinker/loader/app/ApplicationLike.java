/*
 * Stand-in for Tinker's older com.tencent.tinker.loader.app.ApplicationLike, which Bugly 1.3.5
 * checks for in Beta.installTinker(); the served Tinker 1.9.14 no longer has it. Nothing uses its members.
 */
package com.tencent.tinker.loader.app;

public abstract class ApplicationLike {
}
