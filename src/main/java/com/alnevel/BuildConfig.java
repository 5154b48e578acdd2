package com.alnevel;

/**
 * 包括一个打包模式变量：DEBUG
 */
public final class BuildConfig {
    
	/**
	 * 打包的模式
	 */
    public static final boolean DEBUG = true;
}
