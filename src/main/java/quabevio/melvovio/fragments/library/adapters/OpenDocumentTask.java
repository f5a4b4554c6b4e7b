/*
 * Opens a library document in a text-engine window: openDocument looks up the engine fragment by
 * id, clears the parent's container stack, then wraps the document, engine and optional reading
 * location in an OpenDocumentTask that is scheduled 50 ms later through a Handler. When executed,
 * the task hands those three values to the engine's OpenDocumentInWindow with the engine's own
 * window type. The same mWinType field decides both how much of the stack is popped and which
 * window the document opens in.
 */
package quabevio.melvovio.fragments.library.adapters;

import android.os.AsyncTask;
import android.os.Handler;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.PlatformTaskExecutor;

import unnamed.DelayedTask;
import unnamed.LibraryProduct;
import unnamed.ReadingLocation;

// -------------------------------------------------------------------------------------------------
//	OpenDocumentTask
// -------------------------------------------------------------------------------------------------
public class OpenDocumentTask extends AsyncTask< Void, Void, Void >
{
	/**
	 * Captured once at construction; mTextEngine is null when no fragment matched the id, and
	 * mLocation is null when the three-argument overload was used.
	 */
	private final LibraryProduct mDocument;
	private final WebTextEngineFragment mTextEngine;
	private final ReadingLocation mLocation;

	// -------------------------------------------------------------------------------------------------
	//	openDocument
	// -------------------------------------------------------------------------------------------------
	public static void openDocument( final LibraryProduct document, int textEngineId, OTFragment parent )
	{
		// Delegates with a null location, so no specific reading position is passed on.
		openDocument(document, textEngineId, parent, null);
	}

	// -------------------------------------------------------------------------------------------------
	//	openDocument
	// -------------------------------------------------------------------------------------------------
	public static void openDocument( final LibraryProduct document, int textEngineId, OTFragment parent, ReadingLocation location )
	{
		// A null document does nothing at all: no pops and no task.
		if( document == null )
			return;

		final FragmentStackManager fragmentStackManager = FragmentStackManager.Instance();

		// May be null; that case is still carried into the task, whose doInBackground then returns
		// without opening anything.
		final WebTextEngineFragment textEngine = fragmentStackManager.getTextEngineFragment( textEngineId );

		// Handle pop all
		if( parent != null )
		{

			OTFragmentContainerInterface container = parent.getContainer();
			// Pops happen only when a parent with a non-empty container is given; with a null
			// parent the stack is left untouched.
			if(container != null && container.numberElements() > 0)
			{
				if( textEngine == null )
				{
					// Check for strange case where we're missing the text engine
					CrashlyticsDelegate.Companion.log("Couldn't find text engine, textEngineId = " + textEngineId );
					// A fresh Exception is logged only to capture a stack trace for this path;
					// execution continues and the task is still created.
					CrashlyticsDelegate.Companion.logException(new Exception());
				}
				
				// Window type 2 only pops the top element
				if( textEngine == null ||  textEngine.mWinType == 2 )
					container.pop();
				else
					container.popAll();
			}

		}
		final OpenDocumentTask task = new OpenDocumentTask( document, textEngine, location );

		// Run after a short delay
		Handler handler = new Handler();
		// new Handler() binds to the calling thread's Looper, so openDocument must be called on a
		// thread that has one, normally the main thread.
		handler.postDelayed(new DelayedTask(task, 25), 50);
	}

	// -------------------------------------------------------------------------------------------------
	//	doInBackground
	// -------------------------------------------------------------------------------------------------
	@Override
	public Void doInBackground(Void... params)
	{
		// Missing engine from openDocument ends here with nothing opened and nothing logged.
		if (mTextEngine == null)
			return null;

		// Uses mWinType, the same field that chose pop versus popAll in openDocument.
		mTextEngine.OpenDocumentInWindow( mDocument, mTextEngine.mWinType, mLocation );

		return null;
	}

	// -------------------------------------------------------------------------------------------------
	//	OpenDocumentTask
	// -------------------------------------------------------------------------------------------------
	public OpenDocumentTask( LibraryProduct document, WebTextEngineFragment textEngine, ReadingLocation location )
	{
		mDocument = document;
		mTextEngine = textEngine;
		mLocation = location;
	}
	
	// -------------------------------------------------------------------------------------------------
	//	executeTask
	// -------------------------------------------------------------------------------------------------
	public static void executeTask(OpenDocumentTask task)
	{
		// Runs on the executor supplied by PlatformTaskExecutor rather than AsyncTask's default
		// serial executor.
		task.executeOnExecutor( PlatformTaskExecutor.get() );
	}
}
