/*
 * Shows every comment for one content item and lets a signed-in user add one. onCreate reads the
 * content id and type from the launching intent, then loadComments posts an encoded JSON request
 * and fills the comments list, which is wrapped in a fresh CommentAdapter each time. The send
 * button checks for text, network and login before calling postComment, and opens SignInActivity
 * when the user is not logged in. After a successful post the list is refilled from the response,
 * and the first few comments go out on the event bus through postCommentsEvent.
 */
package com.raldazo.app.albboxl00kale36;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.CommentAdapter;
import com.raldazo.app.model.Comment;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EventBus;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.ThemeHelper;
import com.raldazo.app.util.events.CommentEvent;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AllCommentActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    MyApplication application;
    EditText commentInput;
    ImageView sendButton;
    ProgressBar loadingBar;
    TextView emptyText;
    RecyclerView commentList;
    /**
     * Shared by both requests and by postCommentsEvent; each response clears and refills it, but
     * only when the response array has entries.
     */
    ArrayList<Comment> comments;
    CommentAdapter commentAdapter;
    /**
     * Read once from the intent in onCreate and sent with both the load and the post requests.
     */
    String contentId;
    /**
     * Sent with both requests and also attached to the CommentEvent.
     */
    String contentType;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Needs the dialog created in onCreate; postComment calls this from its request's onStart.
     */
    public void showProgress() {
        this.progressDialog.setMessage(getString(R.string.loading));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }

    public void hideProgress() {
        // The null check lets this run even if the dialog was never created, and isShowing skips a
        // dialog that is not on screen.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment);
        ThemeHelper.apply(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.all_comment));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Intent intent = getIntent();
        this.contentId = intent.getStringExtra(Placeholders.decode(1014));
        this.contentType = intent.getStringExtra(Placeholders.decode(1015));
        this.progressDialog = new ProgressDialog(this);
        this.application = MyApplication.getInstance();
        this.loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        this.commentList = (RecyclerView) findViewById(R.id.recyclerView);
        this.emptyText = (TextView) findViewById(R.id.textView_noComment_md);
        this.commentInput = (EditText) findViewById(R.id.edt_comment);
        this.sendButton = (ImageView) findViewById(R.id.image_sent);
        // Created before any request starts, because the response handlers write into it.
        this.comments = new ArrayList();
        this.commentList.setHasFixedSize(true);
        this.commentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.commentList.setFocusable(false);
        this.commentList.setNestedScrollingEnabled(false);
        // Comments are requested only here at startup; when offline, a toast is shown and no retry
        // follows.
        if (NetworkUtil.isConnected(this)) {
            loadComments();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = AllCommentActivity.this.commentInput.getText().toString();
                // An empty input does nothing at all, not even a toast.
                if (!comment.isEmpty()) {
                    String loginMessage;
                    if (NetworkUtil.isConnected(AllCommentActivity.this)) {
                        // Login is checked only after connectivity, so an offline user sees the
                        // connection message rather than the login prompt.
                        if (AllCommentActivity.this.application.isLoggedIn()) {
                            AllCommentActivity.this.postComment(comment);
                            return;
                        }
                        // The login_first string is formatted with the comment-specific text as
                        // its argument.
                        loginMessage = AllCommentActivity.this.getString(R.string.login_first, AllCommentActivity.this.getString(R.string.login_first_comment));
                        AllCommentActivity.this.showToast(loginMessage);
                        Intent intent = new Intent(AllCommentActivity.this, SignInActivity.class);
                        // A true boolean extra goes along with the sign-in request.
                        intent.putExtra(Placeholders.decode(1468), true);
                        AllCommentActivity.this.startActivity(intent);
                        return;
                    }
                    AllCommentActivity.this.showToast(AllCommentActivity.this.getString(R.string.conne_msg1));
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void loadComments() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        ApiRequest apiRequest = new ApiRequest();
        // The ApiRequest object is turned into a JSON tree so that request-specific properties can
        // be added to its serialized fields.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1016), Placeholders.decode(1017));
        jsonObject.addProperty(Placeholders.decode(1018), this.contentId);
        jsonObject.addProperty(Placeholders.decode(1019), this.contentType);
        // The whole request is sent as one encoded JSON parameter.
        params.put(Placeholders.decode(1020), ApiRequest.encode(jsonObject.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // While the request runs the spinner shows and the list hides; onSuccess reverses
                // both.
                AllCommentActivity.this.loadingBar.setVisibility(View.VISIBLE);
                AllCommentActivity.this.commentList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AllCommentActivity.this.loadingBar.setVisibility(View.GONE);
                AllCommentActivity.this.commentList.setVisibility(View.VISIBLE);
                // The body is decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    JSONArray commentsArray = new JSONObject(result).getJSONArray(Placeholders.decode(1005));
                    // An empty array leaves the list untouched, so any comments already in it
                    // stay.
                    if (commentsArray.length() != 0) {
                        AllCommentActivity.this.comments.clear();
                        for (int i = 0; i < commentsArray.length(); i++) {
                            JSONObject commentObj = commentsArray.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.setUserName(commentObj.getString(Placeholders.decode(1006)));
                            comment.setText(commentObj.getString(Placeholders.decode(1007)));
                            comment.setDate(commentObj.getString(Placeholders.decode(1008)));
                            AllCommentActivity.this.comments.add(comment);
                        }
                    }
                    // With no comments the adapter is never set and only the empty text appears.
                    if (AllCommentActivity.this.comments.isEmpty()) {
                        AllCommentActivity.this.emptyText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A new adapter is built over the same list each time instead of notifying an
                    // existing one.
                    AllCommentActivity.this.commentAdapter = new CommentAdapter(AllCommentActivity.this, AllCommentActivity.this.comments);
                    AllCommentActivity.this.commentList.setAdapter(AllCommentActivity.this.commentAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the list stays hidden and only the empty message shows.
                AllCommentActivity.this.loadingBar.setVisibility(View.GONE);
                AllCommentActivity.this.emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void postComment(String comment) {
        // The input is cleared as soon as the post starts, whatever the outcome.
        this.commentInput.getText().clear();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        ApiRequest apiRequest = new ApiRequest();
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(apiRequest);
        jsonObject.addProperty(Placeholders.decode(1021), Placeholders.decode(1022));
        jsonObject.addProperty(Placeholders.decode(1023), this.contentId);
        // The country code held by the application is sent along with the comment text.
        jsonObject.addProperty(Placeholders.decode(1024), this.application.getCountryCode());
        jsonObject.addProperty(Placeholders.decode(1025), comment);
        jsonObject.addProperty(Placeholders.decode(1026), this.contentType);
        jsonObject.addProperty(Placeholders.decode(1027), Placeholders.decode(1028));
        params.put(Placeholders.decode(1029), ApiRequest.encode(jsonObject.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                AllCommentActivity.this.showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AllCommentActivity.this.hideProgress();
                String result = new String(responseBody);
                try {
                    JSONObject response = new JSONObject(result);
                    // The server message is shown before the array is read, so it appears even if
                    // parsing then fails.
                    AllCommentActivity.this.showToast(response.getString(Placeholders.decode(1009)));
                    JSONArray commentsArray = response.getJSONArray(Placeholders.decode(1010));
                    if (commentsArray.length() != 0) {
                        AllCommentActivity.this.comments.clear();
                        for (int i = 0; i < commentsArray.length(); i++) {
                            JSONObject commentObj = commentsArray.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.setUserName(commentObj.getString(Placeholders.decode(1011)));
                            comment.setText(commentObj.getString(Placeholders.decode(1012)));
                            comment.setDate(commentObj.getString(Placeholders.decode(1013)));
                            AllCommentActivity.this.comments.add(comment);
                        }
                    }
                    // If the response array was empty the previous list is kept; the empty text
                    // shows only when that list is also empty.
                    if (AllCommentActivity.this.comments.isEmpty()) {
                        AllCommentActivity.this.emptyText.setVisibility(View.VISIBLE);
                        return;
                    }
                    AllCommentActivity.this.commentAdapter = new CommentAdapter(AllCommentActivity.this, AllCommentActivity.this.comments);
                    AllCommentActivity.this.commentList.setAdapter(AllCommentActivity.this.commentAdapter);
                    // Hidden explicitly because an earlier load may have shown it.
                    AllCommentActivity.this.emptyText.setVisibility(View.GONE);
                    // Reached only when the list has comments, so the event never carries an empty
                    // list.
                    AllCommentActivity.this.postCommentsEvent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed post only closes the dialog; the typed text was already cleared.
                AllCommentActivity.this.hideProgress();
            }
        });
    }

    // Publishes at most the first five comments to the rest of the app.
    private void postCommentsEvent() {
        ArrayList<Comment> latestCommentsList = new ArrayList();
        // Above five, copies of the first five are made, so eight comments yield items 0 to 4. At
        // five or fewer, the event shares the activity's own list instead of a copy.
        if (this.comments.size() > 5) {
            for (int i = 0; i < 5; i++) {
                Comment comment = new Comment();
                comment.setUserName(this.comments.get(i).getUserName());
                comment.setText(this.comments.get(i).getText());
                comment.setDate(this.comments.get(i).getDate());
                latestCommentsList.add(comment);
            }
        } else {
            latestCommentsList = this.comments;
        }
        CommentEvent commentEvent = new CommentEvent();
        commentEvent.setCommentList(latestCommentsList);
        commentEvent.setContentType(this.contentType);
        EventBus.getInstance().post(commentEvent);
    }
}
