/*
 * Shows one library book's author, title and cover, and hands the media controller in its layout
 * to the hosting LibraryBookActivityNew. The book arrives as a Parcelable in the arguments bundle,
 * is read in onCreate and is bound to the views in onCreateView.
 */
package ru.elrebex.booksaloud.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import ru.elrebex.audioplayer.view.SecretMediaController;
import ru.elrebex.booksaloud.ImageDownloader;
import ru.elrebex.booksaloud.R;
import ru.elrebex.booksaloud.activities.library.LibraryBookActivityNew;
import ru.elrebex.booksaloud.models.Book;

public class MainLibraryBookFragment extends Fragment {


    private TextView tvAuthor;
    private TextView tvName;
    private ImageView ivBook;

    private SecretMediaController mPlayerControl;

    private ImageDownloader myImageDownloader;
    private Book myBook;

    /**
     * Puts the book in the arguments bundle under "book", the key onCreate reads back.
     */
    public static MainLibraryBookFragment newInstance(Book book) {
        MainLibraryBookFragment dataFragment = new MainLibraryBookFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("book", book);
        dataFragment.setArguments(bundle);
        return dataFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myBook = getArguments().getParcelable("book");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with the container but not attached, so the layout parameters come from the
        // parent.
        View view = inflater.inflate(R.layout.library_book_play_new, container, false);

        myImageDownloader = new ImageDownloader(getActivity());

        // The host must be a LibraryBookActivityNew, since it is given this controller right after
        // the lookup.
        mPlayerControl = (SecretMediaController) view.findViewById(R.id.library_book_media_controller);

        ((LibraryBookActivityNew) getActivity()).setMediaControl(mPlayerControl);


        // init must run before bindBook, which writes to the views it looks up.
        init(view);
        bindBook();


        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Uses the same event name that onStop passes to endTimedEvent.
        FlurryAgent.logEvent("screenAudioBookView");

    }


    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.endTimedEvent("screenAudioBookView");
    }


    private void init(View view) {
        tvAuthor = (TextView) view.findViewById(R.id.library_author);
        tvName = (TextView) view.findViewById(R.id.library_name);
        ivBook = (ImageView) view.findViewById(R.id.library_icon);
    }

    private void bindBook() {
        if (myBook != null) {
            tvAuthor.setText(myBook.getAuthor());
            tvName.setText(myBook.getTitle());
            // Tablets load the iPad cover and other devices load the iPhone cover into the same
            // image view.
            if (getResources().getBoolean(R.bool.isTablet)) {
                myImageDownloader.download(myBook.getIpadCoverRetina(), ivBook, 0, 0);
            } else {
                myImageDownloader.download(myBook.getIphoneCoverRetina(), ivBook, 0, 0);
            }
        }

    }

}
