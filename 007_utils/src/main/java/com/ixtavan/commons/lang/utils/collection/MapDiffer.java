/*
 * Compares two maps by key and splits the differences into three groups, collected in a ResultMap:
 * keys only in the new map, keys in both whose values differ, and keys only in the old map. The
 * three-argument form adds into an existing ResultMap, so several comparisons can accumulate in
 * one result. A group that never received a map stays null, and the size methods report it as
 * zero.
 */
package com.ixtavan.commons.lang.utils.collection;

import com.google.common.collect.Maps;

import java.util.Map;

import lombok.Data;

public class MapDiffer {
    /**
     * 返回插入、更新、删除的map
     * @param newData
     * @param oldData
     * @return insertMap :在newData里有的，oldData里面没有，就是要插入的
               updateMap :更新的map
               deleteMap :删除的map
     */
    public static <K, V> ResultMap<K, V> getChangedMap(Map<K, V> newData, Map<K, V> oldData) {
        ResultMap<K, V> result = new ResultMap<K, V>();
        getChangedMap(newData, oldData, result);
        return result;
    }

    /**
     * When exactly one side is null, the other side is copied whole into the delete or insert
     * group, and the remaining groups are left untouched.
     */
    public static <K, V> void getChangedMap(Map<K, V> newData, Map<K, V> oldData, ResultMap<K, V> result) {
        if (newData == null && oldData == null) {// 新旧都为空，直接返回
            return;
        } else if (newData == null) {// 新数据都为空，把所有老的都删掉
            result.putDeleteMap(oldData);
            return;
        } else if (oldData == null) {// 老数据都为空，把所有新的都插入
            result.putInsertMap(newData);
            return;
        }
        Map<K, V> insertMap = Maps.newHashMap();
        Map<K, V> updateMap = Maps.newHashMap();
        for (Map.Entry<K, V> entry : newData.entrySet()) {// 遍历新map
            V last = oldData.get(entry.getKey());
            // A key mapped to null in oldData counts as absent: old {a=null} and new {a=1} gives
            // insert {a=1}. The reverse, old {a=1} and new {a=null}, gives update {a=null}.
            if (last == null) {// 如果老map没有，就插入
                insertMap.put(entry.getKey(), entry.getValue());
            } else if (last.equals(entry.getValue())) {// 如果与老map相同，不动作
            } else {// 如果值不相同，更新
                updateMap.put(entry.getKey(), entry.getValue());
            }
        }
        result.putInsertMap(insertMap);// 新增的
        result.putUpdateMap(updateMap);// 更新的

        Map<K, V> deleteMap = Maps.newHashMap();
        for (Map.Entry<K, V> entry : oldData.entrySet()) {// 遍历老数据
            // Deletion checks key presence only, unlike the null-value test above, so a key kept
            // in newData with a null value is never deleted.
            if (newData.containsKey(entry.getKey())) {// 如果在新数据中，则不删除
                continue;
            } else {
                deleteMap.put(entry.getKey(), entry.getValue());
            }
        }
        result.putDeleteMap(deleteMap);// 删除的
    }

    @Data
    public static class ResultMap<K, V> {
        private Map<K, V> insertMap;// 新增map
        private Map<K, V> updateMap;// 更新的map
        private Map<K, V> deleteMap;// 删除的map

        /**
         * Null-safe, so callers can read the size of a group that was never filled.
         */
        public int insertSize() {
            return insertMap == null ? 0 : insertMap.size();
        }

        public int updateSize() {
            return updateMap == null ? 0 : updateMap.size();
        }

        public int deleteSize() {
            return deleteMap == null ? 0 : deleteMap.size();
        }

        /**
         * The first call stores a copy of the argument and later calls merge into that copy, so
         * the caller's map is never kept and later keys overwrite earlier ones. Null arguments are
         * ignored.
         */
        public void putInsertMap(Map<K, V> insertMap) {
            if (insertMap == null) {
                return;
            }
            if (this.insertMap == null) {
                this.insertMap = Maps.newHashMap(insertMap);
            } else {
                this.insertMap.putAll(insertMap);
            }
        }

        /**
         * Same copy-then-merge rule as putInsertMap.
         */
        public void putUpdateMap(Map<K, V> updateMap) {
            if (updateMap == null) {
                return;
            }
            if (this.updateMap == null) {
                this.updateMap = Maps.newHashMap(updateMap);
            } else {
                this.updateMap.putAll(updateMap);
            }
        }

        /**
         * Same copy-then-merge rule as putInsertMap.
         */
        public void putDeleteMap(Map<K, V> deleteMap) {
            if (deleteMap == null) {
                return;
            }
            if (this.deleteMap == null) {
                this.deleteMap = Maps.newHashMap(deleteMap);
            } else {
                this.deleteMap.putAll(deleteMap);
            }
        }
    }
}
