package core.otEPubBuilder.builder;

import core.otBook.location.otEPubWordLocation;
import core.otEPubBuilder.toc.otTOCBuilder;
import core.otFoundation.device.otDevice;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.Author;
import unnamed.Book;
import unnamed.BookMetadata;
import unnamed.BookProduct;
import unnamed.BuildInfo;
import unnamed.Category3;
import unnamed.ComparableObject;
import unnamed.DisposableHandle2;
import unnamed.IndexedSequence;
import unnamed.ArrayIterable;
import unnamed.MediaDescriptor;
import unnamed.MutableText;
import unnamed.ObjectList;
import unnamed.ObjectList2;
import unnamed.ObjectSet;
import unnamed.OtString;
import unnamed.Publication;
import unnamed.PublisherRecord;
import unnamed.SqliteDatabase2;
import unnamed.SqliteRowReader;
import unnamed.TreeNode;
import unnamed.TypedMap;

public class otPubBuilder extends ComparableObject
{
	/**
	 * Resolves an href, optionally carrying a '#fragment', to a word location in the spine item it
	 * names. It returns null when no spine item matches.
	 */
	public static otEPubWordLocation WordLocationForAnchor(OtString x, Publication uv1, SqliteDatabase2 mz1, SqliteDatabase2 mz2)
	{
		int i1 = x.indexOfChar('#', 0);

		TreeNode qb1 = SpineItemForAnchor(x, uv1);
		if (qb1 == null)
			return null;

		// These stay -2 when the query finds no row, so the caller gets a location holding -2
		// instead of null.
		long l1 = -2;
		long l2 = -2;

		// Only the part after the first '#' is kept; with no '#', the whole href is matched. For
		// example, "ch1.xhtml#p3" becomes "p3".
		if (i1 >= 0)
			x = x.substring(i1 + 1, x.value.length());

		// What remains is treated as a file name only when it ends in .xhtml or .html, compared
		// case-insensitively. Anything else is looked up as an anchor id.
		if (!x.endsWithText(".xhtml", false) && !x.endsWithText(".html", false))
		{
			// Anchor
			StringBuffer b = new StringBuffer();
			// Single quotes are doubled so that the anchor id stays inside the SQL string literal.
			b.append(String.format("SELECT block_id, word_id FROM anchor_index WHERE file_index = %1$d AND anchor_id = '%2$s'", qb1.getLength(), x.value.replace("'", "''")));
			DisposableHandle2 fa1 = mz1.rawQuery(b.toString(), null);
			try
			{
				SqliteRowReader tp1 = (SqliteRowReader)fa1;
				if (tp1 != null && tp1.hasRow())
				{
					l1 = tp1.readLong(0);
					l2 = tp1.readLong(1);
				}
			}
			finally
			{
				if (fa1 != null)
					fa1.Dispose();
			}
		}
		else
		{
			// File
			StringBuffer b = new StringBuffer();
			// The file index is passed through BlockIndexPredicateForFileIndex rather than matched
			// directly, and only the first returned block is used.
			b.append(String.format("SELECT id FROM block_index WHERE %1$s", otTOCBuilder.BlockIndexPredicateForFileIndex(qb1.getLength())));
			DisposableHandle2 fa1 = mz2.rawQuery(b.toString(), null);
			try
			{
				SqliteRowReader tp1 = (SqliteRowReader)fa1;
				if (tp1 != null && tp1.hasRow())
				{
					l1 = tp1.readLong(0);
					// A bare file link resolves to word 0 of that block.
					l2 = 0;
				}
			}
			finally
			{
				if (fa1 != null)
					fa1.Dispose();
			}
		}

		return otEPubWordLocation.create(0, l1, l2);
	};

	private int mMinOtPubApiVersion;
	private boolean mEncryptFile;

	private TypedMap mNewItemsToAddToManifest = new TypedMap(MediaDescriptor.class);

	public void AddNewManifestDataForEPubToDOM(otXmlElement el, Book nr1, boolean opsReversion, BookProduct j)
	{
		if (el.IsTagNamed("metadata"))
		{
			boolean b1;
			boolean b2;
			boolean b3;
			boolean b4;

			ObjectList nq1 = (j == null ? null : j.categories);
			ObjectList nq2 = (j == null ? null : j.publishers);
			ObjectList nq3 = (j == null ? null : j.authors);
			ObjectList nq4 = (j == null ? null : j.resourceTypeFlags);

			// A null book metadata makes every book-side value null, and each null counts as empty
			// in the flags.
			BookMetadata uf1 = nr1.getBook();
			IndexedSequence cx1 = (uf1 != null ? uf1.getCreators() : null);

			uf1 = nr1.getBook();
			IndexedSequence cx2 = (uf1 != null ? uf1.getCategory() : null);

			uf1 = nr1.getBook();
			OtString x1 = (uf1 != null ? new OtString(uf1.getPublisherName()) : null);

			uf1 = nr1.getBook();
			IndexedSequence cx3 = (uf1 != null ? uf1.getResourceType() : null);

			// Each flag is set only when the book has no value of its own and the product supplies
			// at least one, so the book's own data is never replaced.
			b1 = (((cx2 == null || cx2.Length() == 0) && (nq1 != null && nq1.items.size() > 0)));
			// This assumes the creators sequence is an ObjectList2; any other type throws a
			// ClassCastException here.
			b2 = (((cx1 == null || ((ObjectList2)cx1).items.size() == 0) && (nq3 != null && nq3.items.size() > 0)));
			b3 = (((cx3 == null || cx3.Length() == 0) && (nq4 != null && nq4.items.size() > 0)));
			b4 = (((x1 == null || x1.value.length() == 0) && (nq2 != null && nq2.items.size() > 0)));

			IndexedSequence cx = el.GetChildren();
			ObjectSet hs1 = new ObjectSet(new String[0]);

			// Walks the children backwards so that removing the current child does not shift the
			// indices still to be visited.
			for (int i2=cx.Length() - 1;i2 >= 0;i2--)
			{
				otXmlElement el1 = (otXmlElement)asType(cx.get(i2), otXmlElement.class);
				if (el1 != null)
				{
					// The stale product-id identifier and build timestamp are dropped because a
					// fresh one of each is always appended below; without this, repeated builds
					// would pile up duplicates.
					if (el1.IsTagNamed("dc:identifier"))
					{
						String sx1 = el1.GetAttr("opf:scheme");
						if (sx1 != null && (StringUtils.equalsIgnoreCase(sx1, "ot_productid")))
							el.Remove(el1);
					}
					else if (el1.IsTagNamed("otdc:buildtimestamp"))
					{
						el.Remove(el1);
					}
					else if (b1 == true && el1.IsTagNamed("dc:subject"))
					{
						String sx1 = el1.GetAttr("type");
						if (sx1 != null && (StringUtils.equalsIgnoreCase(sx1, "ot")))
							el.Remove(el1);
					}
					else if (j != null && el1.IsTagNamed("meta"))
					{
						String sx1 = el1.GetAttr("refines");
						String sx2 = el1.GetAttr("property");
						if (sx1 != null && (StringUtils.equalsIgnoreCase(sx1, "#ot_BookID")) && sx2 != null && (StringUtils.equalsIgnoreCase(sx2, "ot:abbrtitle")))
							el.Remove(el1);
					}
					else if (b2 == true && el1.IsTagNamed("dc:creator"))
					{
						String sx1 = el1.GetAttr("id");
						if (sx1 != null && sx1.length() > 0)
							hs1.add(sx1);

						el.Remove(el1);
					}
					else if (b2 == true && el1.IsTagNamed("meta"))
					{
						// A refining meta is removed only when its target id, with the leading '#'
						// trimmed, is already in hs1. That holds only for creators visited earlier
						// in this backwards walk.
						String sx1 = el1.GetAttr("refines");
						MutableText tm1 = new MutableText(sx1);
						tm1.trimLeading("#");

						if (hs1.set.contains(tm1.buffer.toString()))
							el.Remove(el1);
					}
					else if (b4 == true && el1.IsTagNamed("dc:publisher"))
					{
						el.Remove(el1);
					}
					else if (j != null && el1.IsTagNamed("dc:title"))
					{
						el.Remove(el1);
					}
					else if (b3 == true && el1.IsTagNamed("dc:resourceType"))
					{
						el.Remove(el1);
					}
				}
			}

			// These four elements are appended whether or not a product is given; only the
			// product-derived entries below depend on j.
			OtString identifierValue= OtString.format("urn:ot_productid:%1$d", nr1.GetProductId());
			otXmlElement el1 = new otXmlElement("dc:identifier", null);
			el1.SetAttr("opf:scheme", "ot_productid");
			el1.AppendChild(new otXmlTextNode(identifierValue.value));
			el.AppendChild(el1);

			BuildInfo buildInfo = new BuildInfo();

			el1 = new otXmlElement("meta", null);
			el1.SetAttr("refines", "#ot_BookID");
			el1.SetAttr("property", "ot:builder_core_hash");
			el1.AppendChild(new otXmlTextNode(buildInfo.buildId.value));
			el.AppendChild(el1);

			OtString apiLevelValue = OtString.format("%1$d", mMinOtPubApiVersion);
			el1 = new otXmlElement("otdc:min_api_level", null);
			el1.AppendChild(new otXmlTextNode(apiLevelValue.value));
			el.AppendChild(el1);

			OtString timestampValue = OtString.fromLong(otDevice.getInstance().getTotalStorage());
			el1 = new otXmlElement("otdc:buildtimestamp", null);
			el1.AppendChild(new otXmlTextNode(timestampValue.value));
			el.AppendChild(el1);

			if (j != null)
			{
				if (b1 == true)
				{
					int l5 = 0;
					// Here nq1 is non-null because b1 can only be true when it holds items; the
					// same holds for nq2, nq3 and nq4 below.
					int l6 = nq1.items.size();
					for (;l5 < l6;l5 ++)
					{
						Category3 fu1 = (Category3)asType(nq1.getItem(l5), Category3.class);

						el1 = new otXmlElement("dc:subject", null);
						el1.SetAttr("type", "ot");
						// Unlike the other loops, a non-Category3 item is not skipped, so fu1
						// would be null here.
						el1.AppendChild(new otXmlTextNode(fu1.getDisplayName().value));
						el.AppendChild(el1);
					}
				}

				if (b4 == true)
				{
					int l9 = 0;
					int l10 = nq2.items.size();
					for (;l9 < l10;l9 ++)
					{
						PublisherRecord tu1 = (PublisherRecord)asType(nq2.getItem(l9), PublisherRecord.class);
						if (tu1 == null)
							continue;

						el1 = new otXmlElement("dc:publisher", null);
						el1.AppendChild(new otXmlTextNode(tu1.getStringAtColumnNamed("name").value));
						el.AppendChild(el1);
					}
				}

				if (b2 == true)
				{
					int l13 = 0;
					int l14 = nq3.items.size();
					for (;l13 < l14;l13 ++)
					{
						Author mm1 = (Author)asType(nq3.getItem(l13), Author.class);
						if (mm1 == null)
							continue;

						el1 = new otXmlElement("dc:creator", null);
						el1.AppendChild(new otXmlTextNode(mm1.formatName().value));
						el.AppendChild(el1);
					}
				}

				if (b3 == true)
				{
					int l17 = 0;
					int l18 = nq4.items.size();
					for (;l17 < l18;l17 ++)
					{
						x1 = (OtString)nq4.getItem(l17);
						if (x1 == null)
							continue;

						el1 = new otXmlElement("dc:resourceType", null);
						el1.AppendChild(new otXmlTextNode(x1.value));
						el.AppendChild(el1);
					}
				}

				x1 = j.abbreviatedName;
				if (x1 != null)
				{
					String s1 = x1.value;
					if (s1.length() > 0)
					{
						el1 = new otXmlElement("meta", null);
						el1.SetAttr("refines", "#ot_BookID");
						el1.SetAttr("property", "ot:abbrtitle");
						el1.AppendChild(new otXmlTextNode(s1));
						el.AppendChild(el1);
					}
				}

				x1 = j.title;
				if (x1 != null && (x1.value.length() > 0))
				{
					el1 = new otXmlElement("dc:title", null);
					el1.AppendChild(new otXmlTextNode(x1.value));
					el.AppendChild(el1);
				}

				// When mEncryptFile is false, all three DRM metas are still written, each with the
				// value 0.
				int l21 = 0;
				if (mEncryptFile == true)
					l21 = j.violationPolicy;

				el1 = new otXmlElement("meta", null);
				el1.SetAttr("refines", "#ot_BookID");
				el1.SetAttr("property", "ot:drm_violation_action");
				el1.AppendChild(new otXmlTextNode(OtString.fromLong(l21).value));
				el.AppendChild(el1);

				int l25 = 0;
				if (mEncryptFile == true)
					l25 = j.trialPeriod;

				el1 = new otXmlElement("meta", null);
				el1.SetAttr("refines", "#ot_BookID");
				el1.SetAttr("property", "ot:drm_trial_period");
				el1.AppendChild(new otXmlTextNode(OtString.fromLong(l25).value));
				el.AppendChild(el1);

				int l29 = 0;
				if (mEncryptFile == true)
					l29 = j.maxDevices;

				el1 = new otXmlElement("meta", null);
				el1.SetAttr("refines", "#ot_BookID");
				el1.SetAttr("property", "ot:drm_max_devices");
				el1.AppendChild(new otXmlTextNode(OtString.fromLong(l29).value));
				el.AppendChild(el1);
			}

			return;
		}
		else if (el.IsTagNamed("manifest"))
		{
			// With opsReversion set, the existing manifest items are discarded and only the
			// entries in mNewItemsToAddToManifest remain.
			if (opsReversion == true)
				el.RemoveAllChildren();

			int l2 = 0;
			ArrayIterable gx4 = mNewItemsToAddToManifest.keys();
			for (;l2 < gx4.items.length;l2 ++)
			{
				otXmlElement el1;
				MediaDescriptor md = (MediaDescriptor)mNewItemsToAddToManifest.getValue((String)gx4.items[(int)(long)l2]);

				el1 = new otXmlElement("item", null);
				el1.SetAttr("id", md.GetIdentifier());
				el1.SetAttr("href", md.getLabel());
				el1.SetAttr("media-type", md.GetMediaType());
				el.AppendChild(el1);
			}

			return;
		}

		// Any other element is searched recursively, so metadata and manifest are found at any
		// depth. Their own children are never descended into, because both branches return.
		IndexedSequence cx = el.GetChildren();

		int i2 = cx.Length();
		for (int i1 = 0;i1 < i2;i1 ++)
		{
			otXmlElement el1 = (otXmlElement)asType(cx.get(i1), otXmlElement.class);
			if (el1 == null)
				continue;

			AddNewManifestDataForEPubToDOM(el1, nr1, opsReversion, j);
		}
	};
}
