package com.briretix.openapi.sdk.constants;

/**
 * BrireTix 常量配置类。<br>
 */
public class BrireTixConstants {

    /** 包名常量 */
    public static class PackageConstants {
        /** 包名：com.lanshan.weimi */
        public static final String PACKAGE_NAME = "com.lanshan.weimi";
    }


}
