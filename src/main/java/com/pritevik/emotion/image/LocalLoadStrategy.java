package com.pritevik.emotion.image;

/**
 * 本地加载策略，自定义加载策略会实现本接口。
 */
public interface LocalLoadStrategy {
    
    /**
     * 尝试从本地加载。 如果不存在，返回false
     * @param reporter 加载结果的载体
     * @return 是否加载成功
     */
    public boolean tryLoadLocal(Object reporter);
}
