package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Search text split into terms, alternatives, groups and a word/verse/chapter proximity constraint. */
public class SearchQueryParsingTest {

    private static List<String> terms(ConstraintParser parser) {
        List<String> out = new ArrayList<>();
        for (Object term : parser.terms.items) {
            out.add(((OtString) term).value);
        }
        return out;
    }

    @Test
    public void termsGroupsAndAProximityConstraint() {
        ConstraintParser parser = new ConstraintParser("love  (faith | hope) 5v", true);
        assertEquals(List.of("love", "(faith | hope)"), terms(parser));
        assertEquals(0, parser.parseState);
        assertEquals(1, parser.minCount);   // v: within verses
        assertEquals(5, parser.maxCount);
    }

    @Test
    public void barsMakeAlternativesAndNonConstraintDigitsStayText() {
        ConstraintParser parser = new ConstraintParser("grace|peace 3x", true);
        assertEquals(List.of("grace", "peace", "3x"), terms(parser));
        assertEquals(1, parser.parseState);

        ConstraintParser onlyConstraint = new ConstraintParser("3wo", true);
        assertTrue(onlyConstraint.empty);
        assertTrue(onlyConstraint.optional);
        assertEquals(0, onlyConstraint.terms.items.size());
    }

    @Test(timeout = 10000)
    public void alternativesAreCheckedTermByTermAndTheCheckEnds() {
        assertFalse(ConstraintParser.isSatisfied(new OtString("grace|peace")));
        assertTrue(ConstraintParser.isSatisfied(new OtString("love|(faith hope)")));
    }

    @Test
    public void termCountsAddForAllTermsAndTakeTheLargestAlternative() {
        int[] counts = new int[2];
        StoreInfoSyncer.measureTermCounts(new OtString("in the beginning"), counts, true);
        assertArrayEquals(new int[] {3, 3}, counts);
        StoreInfoSyncer.measureTermCounts(new OtString("c|(a b)"), counts, true);
        assertEquals(2, counts[0]);
    }

    @Test
    public void aGroupFollowedByMoreTermsIsNormalizedToTheEnd() {
        StoreInfoSyncer query = new StoreInfoSyncer("(faith | hope) love | grace");
        query.normalizeQuery();
        assertEquals("((faith | hope) love) | grace", ((MutableText) query.target).buffer.toString());
    }
}
