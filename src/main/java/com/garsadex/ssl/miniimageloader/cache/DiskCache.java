package com.garsadex.ssl.miniimageloader.cache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 磁盘缓存
 */
public interface DiskCache<T> {
    /**
     * 依据唯一值从缓存获取相对应的数据
     * @param key key
     * @return key指定的数据
     */
    T get(String key);

    /**
     * 保存key,值的映射
     * @param key key
     * @param writer 具体的Writer
     */
    void put(String key, Writer writer);

    /**
     * 写入接口
      */
    interface Writer {
        /**
         * 写入到指定的输出流
         * @param os os
         * @return 是否成功
         * @throws IOException io 异常
         */
        boolean write(OutputStream os) throws IOException;
    }
}
