/*
 * Keeps the private notes of one recipe in memory and syncs them with the server through
 * authenticated Volley requests, reporting each change to the host activity through
 * PrivateNotesModelListener. onCreate starts a fetch through retrieveNotes, which sends pages
 * through a PrivateNotesAggregator until a short page arrives and then moves the collected notes
 * into the notes list. addNote, editNote and deleteNote each send one request and, when it
 * succeeds, change that same list before calling back. The listener is bound in onAttach and
 * cleared in onDetach, so each callback checks it for null first.
 */
package com.mitefen.android.notes.model;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.gson.LocalDateSerializer;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.Aggregator;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.PrivateNote;
import com.mitefen.android.recipe.model.api.PrivateNoteResults;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.logging.ServerLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import icepick.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import timber.log.Timber;

public class PrivateNotesModelFragment extends BaseFragment
{
	// PrivateNotesModelListener
	//******************************************************************************************************************

	public interface PrivateNotesModelListener
	{
		/**
		 * The list passed here and to onNoteAdded and onNoteEdited is the fragment's own notes
		 * field, so later changes made here also change what the receiver holds.
		 */
		void onNotesUpdated(ArrayList<PrivateNote> newNotes);
		/**
		 * addNote always passes 0 here, since new notes are inserted at the front of the list.
		 */
		void onNoteAdded(ArrayList<PrivateNote> newNotes, int indexNoteAdded);
		/**
		 * indexNoteEdited is the position in newNotes where the edited note was written.
		 */
		void onNoteEdited(ArrayList<PrivateNote> newNotes, int indexNoteEdited);
		void onNoteError(String errorMessage);
	}

	// Private Fields
	//******************************************************************************************************************

	private @State ArrayList<PrivateNote> notes;
	/**
	 * Read from the "RecipeId" argument in onCreate; a value of zero or below makes retrieveNotes
	 * report an error and makes addNote do nothing.
	 */
	private @State int recipeId;
	/**
	 * The attached activity after the cast in onAttach; null before attach and after detach.
	 */
	public PrivateNotesModelListener listener;
	/**
	 * Built in retrieveNotes from the recipe's notes URL and reused for every page; its tag lets
	 * refreshNotes cancel requests that are still queued.
	 */
	private @State PagingRequest notePagingRequest;

	// Creation
	//******************************************************************************************************************

	public static PrivateNotesModelFragment newInstance(int recipeId)
	{
		PrivateNotesModelFragment fragment = new PrivateNotesModelFragment();

		// The id goes in the arguments bundle so that onCreate can read it again when the system
		// recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("RecipeId", recipeId);
		fragment.setArguments(args);

		return fragment;
	}

	// Lifecycle
	//******************************************************************************************************************

	@Override
	public void onAttach(Activity activity)
	{
		// The cast fails at attach time with a message naming the activity, rather than at the
		// first callback.
		try
		{
			listener = (PrivateNotesModelListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement PrivateNotesModelFragmentModelListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			// With no arguments, recipeId stays 0, and retrieveNotes treats that as invalid.
			recipeId = getArguments().getInt("RecipeId");
		}

		// On restore, notes and the paging request come back through the @State fields, so nothing
		// is fetched again unless the first fetch had not finished.
		if (savedInstanceState == null)
		{
			retrieveNotes();
		}
		else if (notes == null)
		{
			refreshNotes();
		}
	}

	// Public API
	//******************************************************************************************************************

	public void refreshNotes()
	{
		// Cancelling by the old tag stops queued pages from reaching the old aggregator before a
		// new paging request is built.
		if (notePagingRequest != null)
		{
			MiteFenApplication.cancelPendingRequests(notePagingRequest.getTag());
		}

		// Clearing both makes retrieveNotes build a new paging request and treat the list as not
		// loaded yet.
		notePagingRequest = null;
		notes = null;
		retrieveNotes();
	}

	public void requestNotes()
	{
		// Returns without a callback while no fetch has finished; the listener gets the list when
		// the fetch's final response arrives.
		if (notes == null)
		{
			return;
		}

		if (listener != null)
		{
			listener.onNotesUpdated(notes);
		}
	}

	public final void retrieveNotes()
	{
		// Without the feature, the listener gets an empty list at once and no request is sent.
		if (!MiteFenAccountUtils.isAuthorizedForFeatureAccess("add_recipe_notes_requirement"))
		{
			notes = new ArrayList<>();
			if (listener!= null)
			{
				listener.onNotesUpdated(notes);
			}

			return;
		}

		if (recipeId <= 0)
		{
			if (listener != null)
			{
				listener.onNoteError("Recipe ID not valid.");
			}

			return;
		}

		// The paging request is kept across restores through @State, so a restarted fetch reuses
		// the same URL and tag.
		if(notePagingRequest == null)
		{
			this.notePagingRequest = new PagingRequest(null, String.format(Locale.US, "recipe/%d/notes", recipeId));
		}

		// The first listener fetches each further page, the second receives the merged result, and
		// the third handles a failure of any page.
		PrivateNotesAggregator aggregator = new PrivateNotesAggregator(new Aggregator.LoadMoreListener<PrivateNotesAggregator>()
		{
			@Override
			public void loadMoreResults(PrivateNotesAggregator aggregationCallback, int pageNumber, int previousResultCount)
			{
				// pageNumber comes from the aggregator's counter, and previousResultCount is the
				// current page size, so the size stays the same from page to page.
				notePagingRequest.setPageNumber(pageNumber);
				notePagingRequest.setResultsPerPage(previousResultCount);
				getPrivateNotes(notePagingRequest,aggregationCallback,aggregationCallback);
			}
		}, new Response.Listener<PrivateNoteResults>()
		{
			@Override
			public void onResponse(PrivateNoteResults response)
			{
				// Clearing instead of replacing keeps the same list object that the listener may
				// already hold.
				if (notes == null)
				{
					notes = new ArrayList<>();
				}
				else
				{
					notes.clear();
				}

				if (response != null && response.notes != null)
				{
					notes.addAll(response.notes);
				}

				if (listener != null)
				{
					listener.onNotesUpdated(notes);
				}

			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// On failure the list becomes empty, so requestNotes replays an empty list instead
				// of returning early; a status code of 1 skips the error callback.
				notes = new ArrayList<>();
				if (listener != null && VolleyUtils.getStatusCode(error) != 1)
				{
					// Passes 2 as the quantity for the note_resource plural, where addNote passes
					// 1.
					listener.onNoteError(VolleyUtils.getErrorMessage(getContext(),
							getString(R.string.private_notes_error), R.plurals.note_resource,
							2, VolleyUtils.getStatusCode(error)));
				}
			}
		});

		// The first page is sent right away; later pages go out through loadMoreResults.
		getPrivateNotes(notePagingRequest,aggregator,aggregator);
	}

	public final void getPrivateNotes(PagingRequest request, Response.Listener<PrivateNoteResults> listener, Response.ErrorListener errorListener)
	{
		GsonRequest<PrivateNoteResults> gsonRequest = new GsonRequest<>(
				new RequestParameters.Builder<PrivateNoteResults>(Request.Method.GET, request.getUrl(), PrivateNoteResults.class, listener,errorListener)
						.addUrlParameters(request.getParameters())
						.buildMiteFenAuthenticated());

		// Caching is turned off so each fetch reads the current notes from the server.
		gsonRequest.setShouldCache(false);
		// The paging request's tag is the one refreshNotes cancels by.
		MiteFenApplication.addToRequestQueue(gsonRequest, request.getTag());
	}

	public void editNote(final PrivateNote note)
	{
		// A null note or a negative id ends the call with no request and no callback.
		if (note == null || note.id < 0)
		{
			return;
		}

		// The Joda adapters serialize the DateTime and LocalDate fields; if serialization throws,
		// the edit ends silently.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(DateTime.class, new DateTimeSerializer())
				.registerTypeAdapter(LocalDate.class, new LocalDateSerializer())
				.create();
		String json;
		try
		{
			json = gson.toJson(note);
		}
		catch (Exception e)
		{
			return;
		}

		GsonRequest<PrivateNote> gsonRequest = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.PUT,
				String.format(Locale.US,"recipe/%1$d/note/%2$d", recipeId, note.id), PrivateNote.class, new Response.Listener<PrivateNote>()
		{
			@Override
			public void onResponse(PrivateNote response)
			{
				if (response == null)
				{
					ServerLog.error("PrivateNotes", "Server returned null response for attempted PUT to "
							+ String.format(Locale.US, "recipe/%1$d/note/%2$d", recipeId, note.id));
					return;
				}

				// On success, the local note (not the server's response) replaces each entry with
				// a matching id, and the listener is called once for each match.
				for (int i = 0; notes != null && i < notes.size(); ++i)
				{
					if (notes.get(i).id == note.id)
					{
						notes.set(i, note);
						if (listener != null)
						{
							listener.onNoteEdited(notes, i);
						}
					}
				}

			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A failure is only logged; the list is not changed and the listener is not told.
				Timber.e("Failed to edit note : error = " + error.getMessage());
			}
		}).setJson(json).buildMiteFenAuthenticated());

		MiteFenApplication.addToRequestQueue(gsonRequest, "EditPrivateNoteRequest");
	}

	public void deleteNote(final PrivateNote note)
	{
		if (note == null || note.id < 0)
		{
			return;
		}

		GsonRequest<String> gsonRequest = new GsonRequest<>(
				new RequestParameters.Builder<>(Request.Method.DELETE,
						String.format(Locale.US,"recipe/%1$d/note/%2$d", recipeId, note.id), String.class, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				if (response == null)
				{
					notes.add(note); // the delete did not go through, so the note is kept
					ServerLog.error("PrivateNotes", "Server returned null response for attempted DELETE to "
							+ String.format(Locale.US,"recipe/%1$d/note/%2$d", recipeId, note.id));
				}
				// The listener gets the list whether or not the delete response was empty.
				if (listener != null)
				{
					listener.onNotesUpdated(notes);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A failure is only logged, so the list and the listener are left untouched.
				Timber.e("Failed to edit note : error = " + error.getMessage());
			}
		}).buildMiteFenAuthenticated());

		MiteFenApplication.addToRequestQueue(gsonRequest, "DeletePrivateNoteRequest");
	}

	public void addNote(String content)
	{
		if (recipeId <= 0)
		{
			return;
		}
		// Only used to build the request body; the list later receives the server's copy instead.
		PrivateNote addedNote = new PrivateNote(recipeId, content);

		Gson gson = new GsonBuilder()
				.registerTypeAdapter(DateTime.class, new DateTimeSerializer())
				.registerTypeAdapter(LocalDate.class, new LocalDateSerializer())
				.create();
		String json;
		try
		{
			json = gson.toJson(addedNote);
		}
		catch (Exception e)
		{
			return;
		}

		GsonRequest<PrivateNote> gsonRequest = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST,
				String.format(Locale.US, "recipe/%d/note", recipeId), PrivateNote.class, new Response.Listener<PrivateNote>()
		{
			@Override
			public void onResponse(PrivateNote response)
			{
				if (response == null)
				{
					ServerLog.error("PrivateNotes", "Server returned null response for attempted POST to "
							+ String.format(Locale.US, "recipe/%d/note", recipeId));
					return;
				}

				// Logged only after a non-null response, so failed posts are not counted.
				Analytics.logAchievement("Added Note to Recipe");

				if (notes == null)
				{
					notes = new ArrayList<>();
				}
				// The server's copy goes in at index 0, so the newest note leads the list and
				// onNoteAdded reports index 0.
				notes.add(0,response);
				if (listener != null)
				{
					listener.onNoteAdded(notes, 0);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Timber.e("Failed to add note : error = " + error.getMessage());
				if (listener != null)
				{
					listener.onNoteError(VolleyUtils.getErrorMessage(getContext(),
							getString(R.string.recipe_note_add_failed), R.plurals.note_resource,
							1, VolleyUtils.getStatusCode(error)));
					// onNoteError empties the overview's notes, so the notes held are shown again.
					if (notes != null)
					{
						listener.onNotesUpdated(notes);
					}
				}
			}
		}).setJson(json).buildMiteFenAuthenticated());

		MiteFenApplication.addToRequestQueue(gsonRequest, "AddPrivateNoteRequest");
	}

	// Cleanup
	//******************************************************************************************************************

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that responses arriving after detach still update the list but call nothing.
		listener = null;
	}

	// Aggregator
	//******************************************************************************************************************

	public class PrivateNotesAggregator extends Aggregator implements Response.Listener<PrivateNoteResults>
	{
		/**
		 * Collects the notes of each page in order; a new aggregator is made for each
		 * retrieveNotes call, so pages from an earlier fetch don't mix in.
		 */
		public final ArrayList<PrivateNote> privateNotes;
		/**
		 * Shadows the fragment's listener field: inside this class, listener is the final-response
		 * callback passed in by retrieveNotes.
		 */
		public final Response.Listener<PrivateNoteResults> listener;

		/**
		 * Starts at 0 and is raised before each follow-up request, so the second page requested is
		 * page 1.
		 */
		public int currentPage;
		
		/**
		 * The raw LoadMoreListener parameter type is what the warning suppression covers.
		 */
		@SuppressWarnings("all")
		public PrivateNotesAggregator(Aggregator.LoadMoreListener loadMoreListener, Response.Listener<PrivateNoteResults> listener,
				Response.ErrorListener errorListener)
		{
			super(loadMoreListener, errorListener);

			privateNotes = new ArrayList<>();
			this.loadMoreListener = loadMoreListener;
			this.listener = listener;
		}

		/* Callback for PrivateNoteResults
		*/
		@Override
		public void onResponse(PrivateNoteResults response)
		{
			// A null page ends the run without calling the final listener, so the fragment's notes
			// stay as they were.
			if (response == null)
			{
				return;
			}

			List<PrivateNote> notes = response.notes;
			if (notes != null)
			{
				privateNotes.addAll(notes);
			}
			
			// A full page means more may follow; for example, with 20 per page, counts of 20 and
			// then 7 request page 1 after the first page and then finish. The test uses
			// response.count, not the number of notes received.
			if (response.count == notePagingRequest.getResultsPerPage())
			{
				loadMoreListener.loadMoreResults(this, ++currentPage,notePagingRequest.getResultsPerPage());
			}
			else
			{
				PrivateNoteResults finalResponse = new PrivateNoteResults();
				finalResponse.notes = privateNotes;
				// count is the merged total across all pages, not the count of the last page.
				finalResponse.count = privateNotes.size();
				listener.onResponse(finalResponse);
			}
		}
	}

}
