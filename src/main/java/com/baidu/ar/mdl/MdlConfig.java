/*
 * Public fields set directly by callers; the tests fill modelPaths with one path.
 */
package com.baidu.ar.mdl;

/**
 * 模型配置
 */
public class MdlConfig {

    public String[] modelPaths;

    public boolean isFromAsset;
}
