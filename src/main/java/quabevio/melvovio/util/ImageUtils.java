/*
 * Maps annotation icon image file names to drawable resource ids and back, for lookups in both
 * directions. A static block fills a bidirectional map by handing VectorPathBuilders.putPair two
 * resource ids per call, each with its image file name. getImagePathForResourceId reads that map
 * through its inverse view to turn an id into a file name. getResourceForAnnotation goes the other
 * way and falls back in turn to a small table keyed by annotation type and then to the default
 * note icon. Both maps are static and filled once, when the class loads, so they are ready before
 * either method runs.
 */
package quabevio.melvovio.util;

import androidx.collection.LongSparseArray;

import static quabevio.melvovio.R.drawable.*;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import unnamed.VectorPathBuilders;

public class ImageUtils
{
	/**
	 * Fallback table from annotation type code to drawable id. It is built as an anonymous
	 * subclass of LongSparseArray whose instance initializer adds the three entries. Only these
	 * three codes have a fallback, so any other type with an unknown file name resolves to the
	 * default note icon. The same codes are tested in getResourceForAnnotation, and a code added
	 * here is only reached that way if its file name lookup misses.
	 */
	private static final LongSparseArray<Integer> DEFAULT_RESOURCE_MAP = new LongSparseArray<Integer>()
	{{
		put(256L, my_bookmarks_icon);
		put(16L, my_highlights);
		put(4096L, book_ribbons_icon);
	}};

	/**
	 * Keyed by image file name, with the drawable id as value, so inverse() serves id-to-name
	 * lookups. Keys are compared as exact, case-sensitive strings.
	 */
	private static final BiMap<String, Integer> RESOURCE_MAP = HashBiMap.create();
	static
	{
		// Each call passes, in this order: a first drawable id, the map, that id's file name, a
		// second id, and that id's file name. The raw HashBiMap cast succeeds because the field is
		// created by HashBiMap.create(). my_highlights and book_ribbons_icon appear both in these
		// calls and in DEFAULT_RESOURCE_MAP. A file name here must match, character for character,
		// what callers pass to getResourceForAnnotation after its pushpin rewrite.
		VectorPathBuilders.putPair(annotation_category_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Category_Note_Icon.png", book_ribbons_icon, "Annotation_Inline_Bookribbon_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_checkmark_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Checkmark_Note_Icon.png", annotation_checkmark_blue_note_icon, "Annotation_Inline_Checkmark_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_checkmark_gold_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Checkmark_gold_Note_Icon.png", annotation_checkmark_green_note_icon, "Annotation_Inline_Checkmark_green_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_checkmark_pink_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Checkmark_pink_Note_Icon.png", annotation_checkmark_red_note_icon, "Annotation_Inline_Checkmark_red_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_checkmark_silver_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Checkmark_silver_Note_Icon.png", annotation_conversation_blue_note_icon, "Annotation_Inline_Conversation_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_conversation_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Conversation_green_Note_Icon.png", annotation_conversation_pink_note_icon, "Annotation_Inline_Conversation_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_conversation_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Conversation_red_Note_Icon.png", annotation_conversation_note_icon, "Annotation_Inline_Conversation_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_conversation_gold_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Conversation_gold_Note_Icon.png", annotation_conversation_silver_note_icon, "Annotation_Inline_Conversation_silver_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_default_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Default_Note_Icon.png", annotation_default_blue_note_icon, "Annotation_Inline_Default_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_default_gold_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Default_gold_Note_Icon.png", annotation_default_green_note_icon, "Annotation_Inline_Default_green_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_default_pink_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Default_pink_Note_Icon.png", annotation_default_red_note_icon, "Annotation_Inline_Default_red_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_default_silver_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Default_silver_Note_Icon.png", annotation_enlarge_note_icon, "Annotation_Inline_Enlarge_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_favorite_blue_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Favorite_blue_Note_Icon.png", annotation_favorite_gold_note_icon, "Annotation_Inline_Favorite_gold_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_favorite_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Favorite_green_Note_Icon.png", annotation_favorite_note_icon, "Annotation_Inline_Favorite_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_favorite_pink_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Favorite_pink_Note_Icon.png", annotation_favorite_red_note_icon, "Annotation_Inline_Favorite_red_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_favorite_silver_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Favorite_silver_Note_Icon.png", my_highlights, "Annotation_Inline_Highlight_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_idea_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Idea_Note_Icon.png", annotation_idea_gold_note_icon, "Annotation_Inline_Idea_gold_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_idea_silver_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Idea_silver_Note_Icon.png", annotation_idea_blue_note_icon, "Annotation_Inline_Idea_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_idea_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Idea_green_Note_Icon.png", annotation_idea_pink_note_icon, "Annotation_Inline_Idea_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_idea_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Idea_red_Note_Icon.png", annotation_info_note_icon, "Annotation_Inline_Info_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_info_blue_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Info_blue_Note_Icon.png", annotation_info_gold_note_icon, "Annotation_Inline_Info_gold_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_info_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Info_green_Note_Icon.png", annotation_info_pink_note_icon, "Annotation_Inline_Info_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_info_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Info_red_Note_Icon.png", annotation_info_silver_note_icon, "Annotation_Inline_Info_silver_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_notepad_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Notepad_Note_Icon.png", annotation_notepad_blue_note_icon, "Annotation_Inline_Notepad_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_notepad_gold_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Notepad_gold_Note_Icon.png", annotation_notepad_green_note_icon, "Annotation_Inline_Notepad_green_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_notepad_pink_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Notepad_pink_Note_Icon.png", annotation_notepad_red_note_icon, "Annotation_Inline_Notepad_red_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_notepad_silver_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Notepad_silver_Note_Icon.png", annotation_pointer_note_icon, "Annotation_Inline_Pointer_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pointer_blue_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pointer_blue_Note_Icon.png", annotation_pointer_gold_note_icon, "Annotation_Inline_Pointer_gold_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pointer_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pointer_green_Note_Icon.png", annotation_pointer_pink_note_icon, "Annotation_Inline_Pointer_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pointer_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pointer_red_Note_Icon.png", annotation_pointer_silver_note_icon, "Annotation_Inline_Pointer_silver_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pulpit_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pulpit_Note_Icon.png", annotation_pulpit_gold_note_icon, "Annotation_Inline_Pulpit_gold_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pulpit_silver_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pulpit_silver_Note_Icon.png", annotation_pulpit_blue_note_icon, "Annotation_Inline_Pulpit_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pulpit_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pulpit_green_Note_Icon.png", annotation_pulpit_pink_note_icon, "Annotation_Inline_Pulpit_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pulpit_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pulpit_red_Note_Icon.png", annotation_question_note_icon, "Annotation_Inline_Question_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_question_blue_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Question_blue_Note_Icon.png", annotation_question_gold_note_icon, "Annotation_Inline_Question_gold_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_question_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Question_green_Note_Icon.png", annotation_question_pink_note_icon, "Annotation_Inline_Question_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_question_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Question_red_Note_Icon.png", annotation_question_silver_note_icon, "Annotation_Inline_Question_silver_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_reduce_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Reduce_Note_Icon.png", annotation_speech_blue_note_icon, "Annotation_Inline_Speech_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_speech_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Speech_green_Note_Icon.png", annotation_speech_pink_note_icon, "Annotation_Inline_Speech_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_speech_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Speech_red_Note_Icon.png", annotation_speech_note_icon, "Annotation_Inline_Speech_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_speech_gold_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Speech_gold_Note_Icon.png", annotation_speech_silver_note_icon, "Annotation_Inline_Speech_silver_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_star_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Star_Note_Icon.png", annotation_star_blue_note_icon, "Annotation_Inline_Star_blue_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_star_gold_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Star_gold_Note_Icon.png", annotation_star_green_note_icon, "Annotation_Inline_Star_green_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_star_pink_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Star_pink_Note_Icon.png", annotation_star_red_note_icon, "Annotation_Inline_Star_red_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_star_silver_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Star_silver_Note_Icon.png", annotation_tag_note_icon, "Annotation_Inline_Tag_Note_Icon.png");
		// The pushpin file names are spelled with a capital P, which is the spelling
		// getResourceForAnnotation converts incoming lowercase names to.
		VectorPathBuilders.putPair(annotation_trash_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Trash_Note_Icon.png", annotation_pushpin_note_icon, "Annotation_Inline_Pushpin_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pushpin_blue_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pushpin_blue_Note_Icon.png", annotation_pushpin_gold_note_icon, "Annotation_Inline_Pushpin_gold_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pushpin_green_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pushpin_green_Note_Icon.png", annotation_pushpin_pink_note_icon, "Annotation_Inline_Pushpin_pink_Note_Icon.png");
		VectorPathBuilders.putPair(annotation_pushpin_red_note_icon, (HashBiMap) RESOURCE_MAP, "Annotation_Inline_Pushpin_red_Note_Icon.png", annotation_pushpin_silver_note_icon, "Annotation_Inline_Pushpin_silver_Note_Icon.png");

		// The last call covers two names that do not follow the Annotation_Inline_ pattern used
		// above.
		VectorPathBuilders.putPair(more_highlights, (HashBiMap) RESOURCE_MAP, "more_highlights.png", remove_highlight, "remove_highlight.png");
	}

	/**
	 * Returns the image file name for a drawable id. Any id not found in the inverse view gets the
	 * default note icon's file name instead. The result is null only if that default id has no
	 * entry either.
	 */
	public static String getImagePathForResourceId(int resId)
	{
		// inverse() is a live view of RESOURCE_MAP, so this sees every entry the static block left
		// there without copying the map.
		String path = RESOURCE_MAP.inverse().get(resId);

		if (path == null)
			path = RESOURCE_MAP.inverse().get(annotation_default_note_icon);

		return path;
	}

	/**
	 * Chooses a drawable id for an annotation from its type code and image file name. The first
	 * choice that yields a non-null id wins. For a null path or one of the three listed type
	 * codes, the path is ignored and the type table is used. Otherwise the id stored for the path
	 * is used, then the type table, then annotation_default_note_icon. The method therefore always
	 * returns some id and never null.
	 */
	public static int getResourceForAnnotation(long type, String imagePath)
	{
		// replace rewrites every lowercase occurrence, so
		// "Annotation_Inline_pushpin_red_Note_Icon.png" becomes
		// "Annotation_Inline_Pushpin_red_Note_Icon.png" and matches its key in the static block.
		// Names already using "Pushpin" contain no lowercase match and pass through unchanged.
		if (imagePath != null && imagePath.contains("pushpin"))
			imagePath = imagePath.replace("pushpin", "Pushpin");

		Integer resId;
		// For these codes the type decides outright. For example, type 16 with a path of
		// "Annotation_Inline_Star_Note_Icon.png" still yields my_highlights. The null check also
		// keeps the null path away from the map lookup below.
		if (imagePath == null || type == 16L || type == 4096L || type == 256L)
			resId = DEFAULT_RESOURCE_MAP.get(type);
		else
		{
			// A path with no key yields null rather than throwing, which is what lets the next
			// step fall back.
			resId = RESOURCE_MAP.get(imagePath);
			// Falling back by type only changes the result for codes in DEFAULT_RESOURCE_MAP.
			// Those codes were already handled above, so in practice this lookup yields null and
			// the default icon is used.
			if (resId == null)
				resId = DEFAULT_RESOURCE_MAP.get(type);
		}

		// LongSparseArray.get returns null for an absent key. That is how, for example, type 1
		// with a null path ends up here.
		if (resId == null)
			return annotation_default_note_icon;

		// Auto-unboxing is safe at this point because resId was checked for null just above.
		return resId;
	}
}
