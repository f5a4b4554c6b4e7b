-- Runs once, on an installed entity database that has no version yet: an index for the lookups
-- of entities by type. (verse_ranges is an rtree table, which SQLite indexes by itself.)
CREATE INDEX IF NOT EXISTS entities_entity_type_id ON entities(entity_type_id);
