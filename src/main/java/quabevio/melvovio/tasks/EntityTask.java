/*
 * Wraps an entity lookup for a lookup-list row and hands the result back through the UX event bus.
 * onPostExecute posts an EntityLoadedEvent carrying the original holder, position and query
 * together with whatever doInBackground returned, which here is always null.
 */
package quabevio.melvovio.tasks;

import android.os.AsyncTask;

import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.adapters.LookupAdapter;

import core.otRelatedContent.entity.RCEntity;

public class EntityTask extends AsyncTask<Void, Void, RCEntity> {
	private LookupAdapter.EntityHolder sHolder;
	private String sQuery;
	private int sPosition;

	@Override
	public RCEntity doInBackground(Void... params) {
		return null;
	}

	@Override
	public void onPostExecute(RCEntity picture) {
		// The holder, position and query are passed back unchanged so a subscriber can match the
		// result to the row that asked for it.
		UXEventBus.getDefault().post(new EntityLoadedEvent(sHolder, sPosition, picture, sQuery));
	}

	public EntityTask(LookupAdapter.EntityHolder holder, String query, int position) {
		sHolder = holder;
		sQuery = query;
		sPosition = position;
	}

	/**
	 * Fields are set only in the constructor and exposed through getters alone.
	 */
	public static class EntityLoadedEvent {
		private RCEntity entity;

		public LookupAdapter.EntityHolder getHolder() {
			return holder;
		}

		private LookupAdapter.EntityHolder holder;

		public int getPosition() {
			return position;
		}

		private int position;

		public String getQuery() {
			return query;
		}

		private String query;

		public EntityLoadedEvent(LookupAdapter.EntityHolder h, int p, RCEntity e, String q) {
			holder = h;
			position = p;
			entity = e;
			query = q;
		}

		public RCEntity getEntity() {
			return entity;
		}
	}
}
