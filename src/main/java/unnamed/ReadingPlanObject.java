package unnamed;

/**
 * A reading-plan template as plans hold it (a ReadingTemplate); it declares no members of its own.
 */
public interface ReadingPlanObject extends ReaderCallbacks {
}
