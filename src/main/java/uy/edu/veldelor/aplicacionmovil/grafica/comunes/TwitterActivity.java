package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

import uy.edu.veldelor.aplicacionmovil.R;

/**
 * Actividad para mostrar los tweets de la cuenta Content English Project.
 */
public class TwitterActivity extends BaseActivity {

	/**
	 * These four values configure the timeline loader in cargarTweets. Only the consumer pair is
	 * also given to the interactive twitter instance.
	 */
	String consumerKey = "YOUR_CONSUMER_KEY",
			consumerSecretKey = "YOUR_CONSUMER_SECRET",
			accessToken = "YOUR_ACCESS_TOKEN",
			accessSecretToken = "YOUR_ACCESS_TOKEN_SECRET";

	/**
	 * Passed as the callback to getOAuthRequestToken. onNewIntent only handles URIs that start
	 * with this prefix.
	 */
	private final String CALLBACKURL = "contentenglish:///";
	Context cont = null;
	ListView list;
	TextView error;
	List<twitter4j.Status> statusList;
	TwitterAdapter twitterAdapter = null;
	ProgressDialog progressDialog;
	RelativeLayout rError;
	View cargando;
	Twitter twitter;
	RequestToken requestToken;
	int auxColor;
	/**
	 * The user's marks, read by cargarTweets off the UI thread: the statuses the user favorited
	 * and, for each status the user retweeted, the id of that retweet.
	 */
	List<twitter4j.Status> favoritos = new ArrayList<twitter4j.Status>();
	Map<Long, Long> retweetsPropios = new HashMap<Long, Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("in Main.OAuthLogin", "on createeee");
		setContentView(R.layout.activity_twitter);
		// This instance acts for the user. It receives the user's access token, separately from
		// the fixed-credential instance built in cargarTweets.
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecretKey);
		cont = this;
		list = (ListView) this.findViewById(R.id.lista_tweets);
		error = (TextView) findViewById(R.id.texto_error);

		cargando = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_cargando, null, false);
		auxColor = 0;
		rError = (RelativeLayout) findViewById(R.id.layout_error);

	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Runs every time the activity becomes visible, including on return from the browser login. It
	 * shows the loading row and reloads the timeline.
	 */
	public void onStart() {
		super.onStart();
		Log.e("in Main.OAuthLogin", "on starttt");
		auxColor = 0;

		View row = ((LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_cargando, null, false);
		// rError may still hold an earlier loading or no-connection row, so it is emptied first.
		rError.removeAllViews();
		rError.addView(row);
		rError.setVisibility(View.VISIBLE);

		new cargarTweets().execute();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("in Main.OAuthLogin", "new intent!");
		Uri uri = intent.getData();
		// Handles the redirect after authorization. The verifier is paired with the requestToken
		// saved when login was started from the favorite icon.
		if (uri != null && uri.toString().startsWith(CALLBACKURL)) {
			// oAuth verifier
			final String verifier = uri.getQueryParameter("oauth_verifier");
			// The token is asked for off the UI thread. Tasks run one after another, so the reload
			// that onStart starts next already finds it stored.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Get the access token
						AccessToken at = twitter.getOAuthAccessToken(requestToken,
								verifier);
						// Set the accessToken in the twitter object
						twitter.setOAuthAccessToken(at);
						// Stored so later rows and clicks can rebuild the AccessToken without
						// logging in again. The secret goes first: rows bound meanwhile on the UI
						// thread take a stored token as a login and read its secret too.
						Preferences.setAccessTokenSecret(TwitterActivity.this, at.getTokenSecret());
						Preferences.setAccessToken(TwitterActivity.this, at.getToken());

					} catch (TwitterException e) {
						Log.e("Main.onNewIntent", "" + e.getMessage());
					}
					return null;
				}
			}.execute();
		}

	}

	/**
	 * Adaptador para mostrar tweets en la aplicación.
	 */
	public class TwitterAdapter extends BaseAdapter {

		private List<twitter4j.Status> mStatuses;

		public TwitterAdapter(Context context,
				List<twitter4j.Status> statuses) {
			mStatuses = statuses;
		}

		public void bindView(View row, twitter4j.Status status, int position) {

			TwitterHolder holder = (TwitterHolder) row.getTag();
			holder.populateFrom(status);

		}

		public View newView(ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.row_tweet, parent,
					false);
			TwitterHolder holder = new TwitterHolder(row);
			row.setTag(holder);
			return (row);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (mStatuses != null ? mStatuses.size() : 0);
		}

		@Override
		public Object getItem(int position) {
			return mStatuses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A holder is created once per inflated row and reused through the
			// tag.
			if (convertView == null) {
				convertView = newView(parent);
			}

			bindView(convertView, mStatuses.get(position), position);

			return (convertView);
		}
	}

	/**
	 * Representa un registro en al lista
	 */
	class TwitterHolder {

		private TextView nombre = null;
		private TextView tweet = null;
		private TextView retweets = null;
		private TextView favourites = null;
		private TextView fecha = null;
		private LinearLayout layoutColor = null;
		private ImageView rtIcon = null;
		private ImageView favIcon = null;
		private boolean retweeted = false;
		private boolean favorited = false;
		private long retweetId = 0;

		TwitterHolder(View row) {
			nombre = (TextView) row.findViewById(R.id.nombre);
			tweet = (TextView) row.findViewById(R.id.tweet);
			retweets = (TextView) row.findViewById(R.id.retweets);
			favourites = (TextView) row.findViewById(R.id.favourites);
			fecha = (TextView) row.findViewById(R.id.fecha);
			layoutColor = (LinearLayout) row
					.findViewById(R.id.layout_tweet_color);
			rtIcon = (ImageView) row.findViewById(R.id.rt_icon);
			favIcon = (ImageView) row.findViewById(R.id.fav_icon);

		}

		/**
		 * Fills the texts. With a stored token it also marks green the counts of a status that the
		 * user favorited or retweeted, as cargarTweets found them. It then applies a cycling
		 * background and wires the favorite click.
		 */
		void populateFrom(final twitter4j.Status s) {
			nombre.setText("@" + s.getUser().getScreenName());
			tweet.setText(s.getText());
			retweets.setText("" + s.getRetweetCount());
			favourites.setText("" + s.getFavoriteCount());
			fecha.setText(s.getCreatedAt().toString());
			// Una fila reusada empieza sin las marcas del tweet que mostraba antes
			favorited = false;
			retweeted = false;
			retweetId = 0;
			favourites.setTextColor(getResources().getColor(R.color.texto_barra));
			retweets.setTextColor(getResources().getColor(R.color.texto_barra));

			if (Preferences.getAccessToken(TwitterActivity.this) != null) {
				// Si soy favorito del tweet, lo pongo verde
				if (favoritos.contains(s)) {
					favorited = true;
					favourites.setTextColor(Color.GREEN);
				}

				// Si soy retweet del tweet, lo pongo verde
				if (retweetsPropios.containsKey(s.getId())) {
					retweeted = true;
					retweetId = retweetsPropios.get(s.getId());
					retweets.setTextColor(Color.GREEN);
				}
			}

			// Alterna cíclicamente entre cinco colores de fondo
			if (auxColor == 5) {
				auxColor = 1;
			} else {
				auxColor++;
			}

			String stringColor;
			switch (auxColor) {
			case 1:
				stringColor = "uno";
				break;
			case 2:
				stringColor = "dos";
				break;
			case 3:
				stringColor = "tres";
				break;
			case 4:
				stringColor = "cuatro";
				break;
			case 5:
				stringColor = "cinco";
				break;
			default:
				stringColor = "uno";
			}

			// Builds names like "color/uno" and resolves them in the app package. getIdentifier
			// returns 0 when no such resource exists.
			String uri = "color/" + stringColor;
			int imageResource = getResources().getIdentifier(uri, null,
					getPackageName());

			layoutColor.setBackgroundResource(imageResource);

			// Listener para darle click al icono de favorito
			favIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Preferences.getAccessToken(TwitterActivity.this) != null) {
						String token = Preferences
								.getAccessToken(TwitterActivity.this);
						String secret = Preferences
								.getAccessTokenSecret(TwitterActivity.this);
						AccessToken at = new AccessToken(token, secret);
						twitter.setOAuthAccessToken(at);

						// The call to Twitter runs off the UI thread
						new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								try {

									// Toggles the favorite according to the flag, then reloads
									// the whole timeline so the counts refresh.
									if (favorited) {
										twitter.destroyFavorite(s.getId());
									} else {
										twitter.createFavorite(s.getId());
									}
									return true;

								} catch (TwitterException e) {
									Log.e("error retweet", e.getMessage());
									return false;
								}
							}

							@Override
							protected void onPostExecute(Boolean cambiado) {
								if (cambiado) {
									new cargarTweets().execute();
								}
							}
						}.execute();
					} else {

						// With no stored token, a request token is obtained with the callback, off
						// the UI thread, and the browser opens the authorization page. The result
						// arrives in onNewIntent.
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								try {
									requestToken = twitter
											.getOAuthRequestToken(CALLBACKURL);
									return requestToken
											.getAuthenticationURL();
								} catch (TwitterException e) {
									Log.e("in Main.OAuthLogin", e.getMessage());
									return null;
								}
							}

							@Override
							protected void onPostExecute(String authUrl) {
								if (authUrl != null) {
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(authUrl)));
								}
							}
						}.execute();
					}
				}
			});
		}
	}

	/**
	 * Tarea asincrónica que carga los tweets de la cuenta.
	 */
	private class cargarTweets extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean procesadoOK = true;

			// This local twitter shadows the field. It always uses the fixed credentials, whatever
			// the user's login state.
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled(true).setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(consumerSecretKey)
					.setOAuthAccessToken(accessToken)
					.setOAuthAccessTokenSecret(accessSecretToken);

			TwitterFactory tf = new TwitterFactory(cb.build());
			Twitter twitter = tf.getInstance();

			try {
				statusList = twitter.getUserTimeline();

			} catch (TwitterException e) {
				// Flips true to false, the only failure path.
				procesadoOK = !procesadoOK; // Falla

			}

			// With a stored token the user's marks are read here too, so that populateFrom makes
			// no call to Twitter. A retweet counts as the user's when its author id equals the
			// authenticated account id.
			List<twitter4j.Status> favoritosLeidos = new ArrayList<twitter4j.Status>();
			Map<Long, Long> retweetsLeidos = new HashMap<Long, Long>();
			if (procesadoOK && Preferences.getAccessToken(cont) != null) {
				Twitter usuario = TwitterActivity.this.twitter;
				usuario.setOAuthAccessToken(new AccessToken(Preferences.getAccessToken(cont),
						Preferences.getAccessTokenSecret(cont)));
				try {
					favoritosLeidos = usuario.getFavorites();
					for (twitter4j.Status s : statusList) {
						for (twitter4j.Status retweet : usuario.getRetweets(s.getId())) {
							if (retweet.getUser().getId() == usuario.getId()) {
								retweetsLeidos.put(s.getId(), retweet.getId());
							}
						}
					}
				} catch (TwitterException e1) {

					e1.printStackTrace();
				}
			}
			favoritos = favoritosLeidos;
			retweetsPropios = retweetsLeidos;

			return procesadoOK;
		}

		protected void onPostExecute(Boolean result) {

			// The loading row is hidden before either result is shown.
			rError.setVisibility(View.GONE);

			if (result == false) {
				View row = ((LayoutInflater) cont
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_sin_conexion, null, false);
				rError.removeAllViews();
				rError.addView(row);
				rError.setVisibility(View.VISIBLE);

			} else {
				// An empty timeline shows a message instead of an adapter.
				if (statusList.size() == 0) {
					error.setText(getResources().getString(
							R.string.error_vacio_tweets));
					error.setVisibility(View.VISIBLE);
				} else {
					twitterAdapter = new TwitterAdapter(cont, statusList);
					list.setAdapter(twitterAdapter);
				}

			}

		}
	}

}
