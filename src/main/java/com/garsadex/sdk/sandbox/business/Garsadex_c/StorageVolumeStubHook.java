/*
 * Post-processes results from the storage manager stub and drops entries from the arrays returned
 * by getVolumeList and getVolumes. Results of other methods pass through unchanged. Both filters
 * read volume fields by reflection. When nothing is dropped they return the original array;
 * otherwise they build a new array of the same element type. Any reflection failure returns the
 * unfiltered array.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_c;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class StorageVolumeStubHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    final StorageVolumeProxy mProxy;

    StorageVolumeStubHook(StorageVolumeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public String getMethodName() {
        // afterCall branches on the real method name, so this one hook is expected to see several
        // methods registered under this name.
        return "hook_all";
    }

    @Override
    public Object afterCall(Object o, Method method, Object[] args, Object result) {
        // A null result is passed back without inspection.
        if (result == null) {
            return null;
        }

        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "StorageVolumeStub recv method:" + method.getName());
        if ("getVolumeList".equals(method.getName())) {
            result = filterStorageVolumes(result);
        } else if ("getVolumes".equals(method.getName())) {
            //这个是VolumeInfo[]
            result = filterVolumes(result);
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        return mProxy.mFileConfig.isMethodEnable(getMethodName());
    }

    /**
     * @param volumes infoList VolumeInfo[]
     * @return 过滤后的VolumeInfo[]
     */
    private Object filterVolumes(Object volumes) {
        try {
            int length = Array.getLength(volumes);
            // An empty array is returned before any reflection lookup.
            if (length == 0) {
                return volumes;
            }
            List<Object> retVolumes = new ArrayList<Object>();
            Class<?> volumeInfoCls = Class.forName("android.os.storage.VolumeInfo");
            Method getTypeMethod = volumeInfoCls.getMethod("getType");
            Method getIdMethod = volumeInfoCls.getMethod("getId");
            Method getPathMethod = volumeInfoCls.getMethod("getPath");
            getTypeMethod.setAccessible(true);
            getIdMethod.setAccessible(true);
            getPathMethod.setAccessible(true);
            // Example: three volumes, namely an emulated one with id "emulated;0", a public one
            // and an emulated one with id "x", leave only the first. A type other than 0 or 2 is
            // always kept. An emulated volume with a null id is dropped.
            for (int i = 0; i < length; i++) {
                Object volumeInfo = Array.get(volumes, i);
                int type = (int) getTypeMethod.invoke(volumeInfo);
                File path = (File) getPathMethod.invoke(volumeInfo);
                String id = (String) getIdMethod.invoke(volumeInfo);
                // Public volumes (type 0) are dropped. Emulated volumes (type 2) are kept only
                // when their id is "emulated" or starts with "emulated;" (user suffix), ignoring
                // case; any other emulated id counts as removable and is dropped.
                boolean removable = (type == 0 /*VolumeInfo#TYPE_PUBLIC*/
                        || (type == 2 /*VolumeInfo#TYPE_EMULATED*/ && !("emulated".equalsIgnoreCase(
                    id) || (id != null && id.regionMatches(true, 0, "emulated;", 0, 9)))));
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "volume  path:" + path + " removable:" + removable);
                if (!removable) {
                    retVolumes.add(volumeInfo);
                } else {
                    com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "remove volume. path:" + path);
                }
            }
            // Returning the same object when every volume survives avoids building a copy.
            if (retVolumes.size() == length) {
                return volumes;
            }
            // The new array uses the input's runtime element type, so the caller gets the array
            // type it expects. For example, three volumes with one dropped become a new array of
            // length two.
            Object array = Array.newInstance(volumes.getClass().getComponentType(), retVolumes.size());
            retVolumes.toArray((Object[]) array);
            return array;
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "filter volume failed!", e);
        }
        return volumes;
    }

    /**
     * 过滤掉可移除的 storageVolume
     *
     * @param volumes volumes StorageVolume[]
     * @return 过滤后的StorageVolume[]
     */
    private Object filterStorageVolumes(Object volumes) {
        try {
            int length = Array.getLength(volumes);
            if (length == 0) {
                return volumes;
            }
            List<Object> retVolumes = new ArrayList<Object>();
            Class<?> storageVolumeCls = Class.forName("android.os.storage.StorageVolume");
            Method getPathMethod = storageVolumeCls.getMethod("getPath");
            // Unlike filterVolumes, removal here depends only on each StorageVolume's own
            // isRemovable result. Here getPath returns a String, not a File.
            Method isRemovableMethod = storageVolumeCls.getMethod("isRemovable");
            getPathMethod.setAccessible(true);
            isRemovableMethod.setAccessible(true);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                String path = (String) getPathMethod.invoke(volume);
                boolean removable = (boolean) isRemovableMethod.invoke(volume);
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "volume  path:" + path);
                if (!removable) {
                    retVolumes.add(volume);
                } else {
                    com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "remove volume! path:" + path);
                }
            }
            // Unchanged arrays are returned as the same object, as in filterVolumes.
            if (retVolumes.size() == length) {
                return volumes;
            }
            Object array = Array.newInstance(volumes.getClass().getComponentType(), retVolumes.size());
            retVolumes.toArray((Object[]) array);
            return array;
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "filter storage volume failed!", e);
        }
        return volumes;
    }

    private static final String TAG = "StorageVolumeProxy";
}
