/*
 * Declares lookups of ItemRecord by numeric id or string key, plus insert, update and delete.
 */
package app.circle.dao;

import app.circle.model.ItemRecord;

public interface KeyedEntityDao {
    ItemRecord findById(long id);

    ItemRecord findByKey(String key);

    long insert(ItemRecord labeledEntity);

    int update(ItemRecord labeledEntity);

    int delete(ItemRecord labeledEntity);

    int deleteById(long id);
}
