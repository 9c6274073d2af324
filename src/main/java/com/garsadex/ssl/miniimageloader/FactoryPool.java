/*
 * Wraps a fixed-size object pool so acquire never comes back empty: a pooled instance is reused
 * when one is free, otherwise the factory makes a new one and its class is logged.
 */
package com.garsadex.ssl.miniimageloader;

import android.support.v4.util.Pools;

import com.garsadex.bugreport.logger.Log;

public class FactoryPool<T> implements Pools.Pool<T> {

    private final String TAG = "FactoryPool";

    private final Pools.Pool<T> pool;
    private final Factory<T> factory;

    public interface Factory<T> {
        T create();
    }

    FactoryPool(Pools.Pool<T> pool, Factory<T> factory) {
        this.pool = pool;
        this.factory = factory;
    }


    public static <T> Pools.Pool<T> build(int size, FactoryPool.Factory<T> factory) {
        return new FactoryPool<>(new Pools.SimplePool<T>(size), factory);
    }

    @Override
    public T acquire() {
        T result = pool.acquire();
        if (result == null) {
            result = factory.create();
            Log.info(TAG, "Created new " + result.getClass());
        }
        return result;
    }

    @Override
    public boolean release(T instance) {
        // Returns whether the underlying pool kept the instance; a full SimplePool drops it and
        // returns false.
        return pool.release(instance);
    }
}
