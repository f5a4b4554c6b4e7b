-- Runs once, after the tables of the data model (entities, verse_ranges, the cross-reference
-- groups and their link tables) have been created: indexes for the lookups by type and range.
CREATE INDEX IF NOT EXISTS entities_entity_type_id ON entities(entity_type_id);
CREATE INDEX IF NOT EXISTS verse_ranges_start_end ON verse_ranges(start, "end");
