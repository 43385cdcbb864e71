package com.ixtavan.commons.lang.utils;

/**
 * create builds a new instance; getSingleton and setSingleton read and store the held one.
 */
public interface DoubleCheckSingleton<T> {

    /**
     * 获取单例
     * @return
     */
    T getSingleton();

    /**
     * 设置单例
     * @param singleton
     */
    void setSingleton(T singleton);

    /**
     * 创建单例
     * @return
     */
    T create();
}
