/*
 * Shows a paged list of questions and answers fetched from the server. onCreate sets up the
 * RecyclerView and loads page 1. Each answer to request 0 appends parsed Question items to the
 * adapter, and hasMore is set when a page brings 10 or more items. Binding the last item while
 * hasMore is true calls nextPage, which advances page and clears hasMore so that further scrolling
 * cannot queue a second request before the answer arrives.
 */
package com.norronor.freebuy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseActivity;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Question;
import com.norronor.freebuy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 功能：问题
 */
public class QuestionActivity extends BaseActivity
{
	private RecyclerView recyclerView;
	private QuestionActivity.QuestionAdapter adapter;

	/**
	 * True only after a page returned at least 10 items; checked before nextPage is called.
	 */
	private boolean hasMore;
	/**
	 * One-based page number, sent as the "page" parameter.
	 */
	private int page = 1;

	private void nextPage()
	{
		page += 1;
		// No further page is asked for until this one has answered.
		hasMore = false;
		loadPage();
	}

	@Override public void callback(ResponseData data, int requestCode)
	{
		super.callback(data, requestCode);
		switch (requestCode) {
			case 0:
				// On error hasMore stays false, so no further page is requested from this screen.
				if (data.isErrorCaught()) {
					ToastUtils.showToast(data.getErrorMessage());
				}
				else {
					JSONArray jsonArray = data.getJsonResult().optJSONArray("data");
					List<Question> questions = new ArrayList<>();
					// A missing "data" array is treated as an empty page.
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							questions.add(new Question(jsonArray.optJSONObject(i)));
						}
					}
					adapter.addItems(questions);
					// For example, a page of 10 items sets hasMore and allows another request,
					// while 7 items mark the end of the list.
					hasMore = questions.size() >= 10;
				}
				break;
		}
	}

	@Override protected void loadPage()
	{
		super.loadPage();
		RequestParams params = new RequestParams("selectProblemApp.do");
		params.put("page", String.valueOf(page));
		HttpRequestManager.sendRequestTask(this, params, 0, this);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		recyclerView = (RecyclerView)findViewById(R.id.question_recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new QuestionActivity.QuestionAdapter(this);
		recyclerView.setAdapter(adapter);
		initEmptyView();
		loadPage();
	}

	private class QuestionAdapter extends BaseRecyclerAdapter
	{
		public QuestionAdapter(Context context)
		{
			super(context);
		}

		public QuestionViewHolder createItemView(final ViewGroup parent, int itemType)
		{
			// Inflated with a null parent, so the root layout parameters in item_question are not
			// applied.
			View view = inflater.inflate(R.layout.item_question, null);
			return new QuestionViewHolder(view);
		}

		public void bindItem(final QuestionViewHolder viewHolder, int position)
		{
			Question question = (Question)getItem(position);
			viewHolder.contentText.setText(question.answer);
			// The number comes from the adapter position, so it continues across pages: after a
			// first page of 10 items, the next item shows "11.".
			viewHolder.titleText.setText((position + 1) + "." + question.ask);
			// reaching the last item loads the next page
			if (position >= getItemCount() - 1 && hasMore)
				nextPage();
		}

		/**
		 * Connects RecyclerView's callbacks to the typed createItemView and bindItem by casting to
		 * QuestionViewHolder.
		 */
		@Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			bindItem((QuestionViewHolder)viewHolder, position);
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType)
		{
			return createItemView(parent, itemType);
		}
	}

	private class QuestionViewHolder extends RecyclerView.ViewHolder
	{
		TextView titleText;
		TextView contentText;

		public QuestionViewHolder(View itemView)
		{
			super(itemView);
			titleText = (TextView)itemView.findViewById(R.id.title);
			contentText = (TextView)itemView.findViewById(R.id.content);
		}
	}
}
