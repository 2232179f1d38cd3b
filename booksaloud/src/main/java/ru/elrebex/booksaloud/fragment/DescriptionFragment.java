/*
 * Shows a book's details: on phones it fills in duration, file size, a buy-or-open button and an
 * audio preview player, while on tablets it only renders the description HTML. updateWebView
 * strips an embedded audio tag from the description, stores its source on the Book, and loads the
 * remaining HTML into the WebView. play and pause then stream that link through a single
 * MediaPlayer that is created lazily. The book must be supplied through setBook before the view is
 * created, or restored from the saved "book" parcelable, and the instance is retained across
 * configuration changes.
 */
package ru.elrebex.booksaloud.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.activities.shop.ShopBookActivity;
import ru.elrebex.booksaloud.models.Book;

public class DescriptionFragment extends Fragment implements View.OnClickListener {
	
	private Book mBook;
	
	private View mView;
	private WebView webview;
	private TextView tvTime, tvFileSize; 
	private TextView tvDesBuy, tvPrice;
	private View groupBuy; 
	private ImageView imvPlayPause, iconClock, iconFile;
	private ProgressBar progressbar;
	private ImageView imvFavorite;
	/**
	 * Null until the first play. It is recreated after playback completes and released in
	 * onDestroy.
	 */
	private MediaPlayer player;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A restored bundle replaces any book set through setBook, so the same book survives
		// recreation.
		if (savedInstanceState != null) {
			mBook = (Book) savedInstanceState.getParcelable("book");
		}
		
		mView = inflater.inflate(R.layout.n_fragment_description, container, false);
		
		if (getActivity() == null) {
			return mView;
		}
		
		// The isTablet resource selects the layout variant, and only the phone path binds the
		// player and buy controls in init.
		if (!getResources().getBoolean(R.bool.isTablet))
		{
			init();
			setupBookDescription();
		}
		else
		{
			webview = (WebView) mView.findViewById(R.id.description_web_view);
			updateWebView(mBook.getDescription());
		}
		
		// Retaining the instance keeps mBook and the player across rotation instead of building a
		// new fragment.
		setRetainInstance(true);
		
		return mView;
	}

	private void init(){
		tvTime = (TextView) mView.findViewById(R.id.tvTime);
		tvFileSize = (TextView) mView.findViewById(R.id.tvFileSize);
		tvDesBuy = (TextView) mView.findViewById(R.id.tvDesBuy);
		tvPrice = (TextView) mView.findViewById(R.id.tvDesPrice);
		groupBuy = mView.findViewById(R.id.groupDesBuy);
		imvPlayPause = (ImageView) mView.findViewById(R.id.imvDesPlaypause);
		// The tag records what the next click does: "PAUSE" means playback is stopped and a click
		// starts it, while "PLAY" means a click pauses. Checking a still-playing retained player
		// keeps the icon in step after the view is rebuilt.
		if(player!=null && player.isPlaying()){
			imvPlayPause.setImageResource(R.drawable.ic_pause);
			imvPlayPause.setTag("PLAY");
		}else{
			imvPlayPause.setImageResource(R.drawable.ic_play);
			imvPlayPause.setTag("PAUSE");
		}
		imvPlayPause.setOnClickListener(this);
		
		webview = (WebView) mView.findViewById(R.id.description_web_view);
		iconClock = (ImageView) mView.findViewById(R.id.icon_clock);
		iconFile = (ImageView) mView.findViewById(R.id.icon_file);
		progressbar = (ProgressBar)mView.findViewById(R.id.progress);
	}
	
	private void setupBookDescription() {
		if(mBook!=null){
			
			// A null or empty value leaves the icon at its layout visibility.
			if (mBook.getDuration() != null && !mBook.getDuration().equals("")) {
				tvTime.setText(mBook.getDuration());
				iconClock.setVisibility(View.VISIBLE);
			} 
	
			if (mBook.getBundleSize()!= null && ! mBook.getBundleSize().equals("")) {
				tvFileSize.setText(mBook.getBundleSize());
				iconFile.setVisibility(View.VISIBLE);
			}
			
			// An owned book gets an open action that marks it opened and launches the library
			// screen with the Book as the "book" extra. Otherwise the price is shown and buying is
			// handed to the host, which this branch casts to ShopBookActivity.
			if(ShopBookActivity.wasBookBought(getActivity(), mBook)){
				tvDesBuy.setText("ОТКРЫТЬ");
				tvPrice.setVisibility(View.GONE);
				
				groupBuy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {	//launchLibraryBookActivity				
						Intent intent = new Intent(getActivity(), LibraryBookActivityNew.class);
						LibraryFragment.markBookAsOpened(getActivity(), mBook);
						intent.putExtra("book",
								mBook);
						startActivity(intent);
					}
				});
			}else{
				tvDesBuy.setText("КУПИТЬ");
				tvPrice.setText(mBook.getPrice());
				
				groupBuy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ShopBookActivity sBA = (ShopBookActivity) getActivity();
						sBA.buyBook();
							
					}
				});
			}
			updateWebView(mBook.getDescription());
			
		}
	}

	public void updateWebView(String descr) {
		if(descr!=null && descr.length()>0){
			// Pull the embedded audio preview link out of the description HTML
			String regex = "<audio[^>]*><source src=\"(.*?)\"></audio>";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(descr);
			// Only the first match supplies the link, but replaceAll removes every matching tag.
			// For example, "<p>A</p><audio x><source src="u"></audio>" sets the link to u and
			// leaves "<p>A</p>". The markup must match exactly, with no whitespace between the
			// tags.
			if(matcher.find()){
				mBook.setAudioLink(matcher.group(1));
				descr = descr.replaceAll(regex, "");
			}
			// The stripped text is written back, so a later call finds no audio tag and keeps the
			// earlier link.
			mBook.setDescription(descr);
			webview = (WebView) mView.findViewById(R.id.description_web_view);
			// API 11 and up pass the charset inside the MIME type. All versions use
			// loadDataWithBaseURL with no base URL.
			if (Build.VERSION.SDK_INT >= 11) {
				webview.loadDataWithBaseURL(null, "<!DOCTYPE html><html><head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\"></head><body style=\"color: #878787;background: #f2f2f2\">" + descr + "</body></html>", "text/html; charset=UTF-8", "UTF-8", null);
			} else {
				webview.loadDataWithBaseURL(null, "<!DOCTYPE html><html><head><meta content=\"text/html; charset=UTF-8\" http-equiv=\"content-type\"></head><body style=\"color: #878787;background: #f2f2f2\">" + descr + "</body></html>", "text/html", "utf-8", null);
			}
		}	
	}
	
	@Override
	public void onDestroy() {
		if(player!=null){
			player.release();
			player = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// Detaches the inflated view from its parent and drops the reference, so the next
		// onCreateView inflates a fresh one.
		if(mView!=null){
			((ViewGroup)getView().getParent()).removeView(mView);
			mView = null;
		}
		super.onDestroyView();
	}

	public void setBook(Book book) {
		mBook = book;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("book", mBook);
	}
	
	@Override
	public void onClick(View v) {
		if(v==imvPlayPause){
			// A click to start is ignored when no audio link was extracted, and the tag stays at
			// "PAUSE".
			if(imvPlayPause.getTag().toString().equals("PAUSE")){
				if((mBook != null) && (mBook.getAudioLink()!= null) && (mBook.getAudioLink().length() > 0) ){
					play();
					imvPlayPause.setTag("PLAY");
					imvPlayPause.setImageResource(R.drawable.ic_pause);
				}
		    }else{
		    	pause();
		    	imvPlayPause.setTag("PAUSE");
		    	imvPlayPause.setImageResource(R.drawable.ic_play);
		    }
		}
	}
	
	/**
	 * The button and progress bar swap places: the progress bar shows while the stream prepares
	 * and the button returns once playback starts or ends.
	 */
	public void onStartPlayListener() {
		imvPlayPause.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
	}
	
	public void onWaitingPlayListener() {
		imvPlayPause.setVisibility(View.GONE);
		progressbar.setVisibility(View.VISIBLE);
	}
	
	public void onStopPlayListener() {
		imvPlayPause.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
	}
	
	public void pause(){
		if(player!=null){
			player.pause();
		}
	}

	public void play() {
		try {
			// The first play builds the player, shows the progress bar and prepares
			// asynchronously, and playback starts only in onPrepared. After a pause, later plays
			// resume the existing player directly.
			if(player==null){
				player = new MediaPlayer();
				player.setDataSource(mBook.getAudioLink());
				player.setLooping(false);
				onWaitingPlayListener();
				player.prepareAsync();
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						onStartPlayListener();
						
					}
				});
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// Releasing on completion and clearing the field means the next click
						// builds a new player and streams again from the start.
						mp.release();
						player = null;
						
						onStopPlayListener();
					}
				});
			}else{
				player.start();
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}
}
