/*
 * Feeds a RecyclerView of home-screen cards, each an IgnitorCard whose view type picks one of
 * three layouts: 0 for the bookshelf, 1 for built-in feature cards, and anything else for remote
 * cards. onBindViewHolder switches on the card's name to fill text and images. It then attaches a
 * click handler that switches on the same name to open an activity, open the bookshelf on the home
 * screen, or view the card's URL. The book count is adapter state; updateBookCount and
 * setBookCount change it and rebind every card.
 */
package com.altelin.ignitor.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.lib.pojos.IgnitorCard;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.AltelinContentBuilder;
import com.altelin.ignitor.IgnitorHome;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeCardsAdapter extends RecyclerView.Adapter<HomeCardsAdapter.HomeCardItem> {
    private Context context;
    private ArrayList<IgnitorCard> cardsList;
    /**
     * Both bookshelf taps check this count; zero or less shows a no-books toast instead.
     */
    private int booksCount;
    /**
     * On each last-read tap this is replaced with the book saved in preferences, so the value from
     * the constructor or setter is not what that tap opens.
     */
    private AltelinBook lastReadBook;

    public HomeCardsAdapter(Context context, ArrayList<IgnitorCard> cardsList, int booksCount, AltelinBook ebook) {
        this.context = context;
        this.cardsList = cardsList;
        this.booksCount = booksCount;
        lastReadBook = ebook;
    }

    @Override
    public int getItemViewType(int position) {
        // Must match the card's name: onCreateViewHolder and HomeCardItem look up only the views
        // that belong to this type's layout.
        return cardsList.get(position).getViewType();

    }

    @Override
    public HomeCardItem onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.books_card_layout, parent, false);

        } else if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.home_card_layout, parent, false);

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.ad_home_card_layout, parent, false);
        }
        return new HomeCardItem(view, viewType);
    }

    @Override
    public void onBindViewHolder(HomeCardItem holder, final int position) {

        final IgnitorCard card = cardsList.get(position);

        // A null name makes this string switch throw a NullPointerException.
        switch (card.name){
            case "bookShelfCard":
                drawBookshelfCard(holder);
                break;

            case "qrScanCard":
                holder.cardImage.setImageResource(card.imageId);
                holder.cardTitle.setText("Scan QR Code");
                holder.cardDesc.setText("Scan the QR code in your book to access digital assets");
                break;

            case "imageScanCard":
                break;

            case "redeemCard":
                holder.cardImage.setImageResource(card.imageId);

                // This build uses its own wording and leaves the case here; every other build
                // falls through to the shared text below.
                if(Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN){
                    holder.cardTitle.setText("Redeem License Key");
                    holder.cardDesc.setText("Type in the license key to redeem digital assets");
                    break;
                }

                else if(Constants.BUILD_NAME == BuildName.CENGAGE){
                    Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Summer_Regular.ttf");
                    holder.cardTitle.setTypeface(myFont);
                    holder.cardTitle.setTextSize(22);
                    holder.cardDesc.setTypeface(myFont);
                }
                holder.cardTitle.setText("Redeem License");
                holder.cardDesc.setText("Enter the key to redeem the license");

                break;

            case "myStoreCard":
                    holder.cardImage.setImageResource(card.imageId);
                    holder.cardTitle.setText("Visit Store");
                    holder.cardDesc.setText("eBooks, Assessments,\nDigital Content");
                    break;

            case "lpCard":
                    holder.cardImage.setImageResource(card.imageId);
                    holder.cardTitle.setText("Learn & Practice");
                    holder.cardDesc.setText("Learn at your own pace anytime, anywhere!");
                    break;

            default:
                // For remote cards, each color string must parse or Color.parseColor throws.
                // cardLayout and install exist only in the third layout, so these cards need a
                // view type other than 0 or 1.
                holder.cardLayout.setBackgroundColor(Color.parseColor(card.cardBackgrndColor));
                holder.cardTitle.setTextColor(Color.parseColor(card.cardTitleTextColor));
                holder.cardDesc.setTextColor(Color.parseColor(card.cardDescTextColor));
                holder.install.setBackgroundColor(Color.parseColor(card.cardBtnColor));
                holder.install.setText(card.cardBtnText);
                holder.cardTitle.setText(card.title);
                holder.cardDesc.setText(card.description);
                Picasso.with(context).load(card.imageUrl).into(holder.cardImage);

                break;
        }
        // Set again on each bind, so a recycled holder acts on the card it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (card.name) {
                    case "myStoreCard":
                        // Opens a fixed package and class by name; if that activity is not found,
                        // launchActivity catches the exception and only prints it.
                        launchActivity("com.b2c.cengage", "com.altelin.ignitor.StoreFragmentActivity");
                        break;

                    case "redeemCard":
                        launchActivity("com.b2c.cengage", "com.altelin.ignitor.QrScannerActivity");
                        break;

                    case "imageScanCard":
                        break;

                    case "qrScanCard":
                        launchActivity("com.b2c.cengage", "com.altelin.ignitor.AssestQRScannerActivity");
                        break;

                    case "lpCard":
                        break;

                    case "bookShelfCard":
                        // The context must be the home activity for this cast to succeed.
                        if(booksCount > 0) {
                            ((IgnitorHome) context).toggleBookShelf(true);
                        } else {
                            Toast.makeText(context,"Sorry, No books available",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    default:
                        // The card's URL is opened with ACTION_VIEW; a null URL or one no app can
                        // handle throws here, outside any catch.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.launchUrl)));
                        break;
                }
            }
        });
    }

    private void drawBookshelfCard(HomeCardItem holder) {
        holder.bookShelf.setText(booksCount +" Books");
        if(Constants.BUILD_NAME == BuildName.CENGAGE) {

            // Each bind loads the font from assets again, once for each of the three views.
            holder.bookShelf.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + "Summer_Regular.ttf"));
            holder.bookShelf_card_text.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + "Summer_Regular.ttf"));
            holder.bookShelf_card_text.setTextSize(22);
            holder.bookShelf.setTextSize(18);
            holder.lastRead.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + "Summer_Regular.ttf"));

        }
        holder.lastRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(booksCount > 0) {

                    String lastReadBookID = Preferences.getInstance(context).getLastReadBookId();
                    // The book is looked up by the id saved in preferences at tap time, so the
                    // card follows whichever book was opened last.
                    lastReadBook = AltelinCatalog.getinstance().getBookWithId(lastReadBookID);
                    if (lastReadBook == null) {
                        Toast.makeText(context, "You have not accessed any content before.Click on the book icon to access content", Toast.LENGTH_LONG).show();

                    } else {
                        // Stored as the catalog's current book before the content activity starts;
                        // the intent itself carries no book.
                        AltelinCatalog.getinstance().setCurrentBook(lastReadBook);
                        Intent lastReadIntent = new Intent(context, ContentsDisplayActivity.class);
                        context.startActivity(lastReadIntent);

                    }

                } else {
                    Toast.makeText(context,"Sorry, No books available",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void launchActivity(String pkg, String cls){

        try {
            Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
            // Starts the target in a new task and clears any activities above an existing instance
            // of it.
            activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityLauncher.setComponent(new ComponentName(pkg , cls));

            if(cls.equalsIgnoreCase("com.altelin.ignitor.AnnotationsActivity")){
                // Only this class name gets the isFromHome extra.
                activityLauncher.putExtra("isFromHome", true);
            }

            context.startActivity(activityLauncher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }

    /**
     * Fields that the holder's view type does not look up stay null, so binding data for another
     * type into this holder throws.
     */
    class HomeCardItem extends RecyclerView.ViewHolder {
        private TextView bookShelf;
        private TextView bookShelf_card_text;
        private TextView lastRead;

        private ImageView cardImage;
        private TextView cardTitle;
        private TextView cardDesc;
        private TextView install;
        private LinearLayout cardLayout;

        HomeCardItem(View itemView, int viewType) {
            super(itemView);

            if (viewType == 0) {
                bookShelf = (TextView) itemView.findViewById(R.id.book_shelf);
                bookShelf_card_text = (TextView) itemView.findViewById(R.id.book_shelf_card_text);
                lastRead = (TextView) itemView.findViewById(R.id.last_read);

            } else if (viewType == 1) {

                cardImage = (ImageView) itemView.findViewById(R.id.card_image);
                cardTitle = (TextView) itemView.findViewById(R.id.card_title);
                cardDesc = (TextView) itemView.findViewById(R.id.card_desc);

            } else {

                cardImage = (ImageView) itemView.findViewById(R.id.card_image);
                cardTitle = (TextView) itemView.findViewById(R.id.card_title);
                cardDesc = (TextView) itemView.findViewById(R.id.card_desc);
                install = (TextView) itemView.findViewById(R.id.install);
                cardLayout = (LinearLayout) itemView.findViewById(R.id.card_layout);
            }
        }
    }

    /**
     * Recounts the books from the course's book map and rebinds every card; mBookId is only used
     * in the log line.
     */
    public void updateBookCount(String mBookId) {
        AltelinCourse course = AltelinContentBuilder.getAltelinCourse(context);
        booksCount = course.getBookMapByIndex().size();
        Log.d("BooksCard",mBookId +" : "+"Books Count : "+String.valueOf(booksCount));
        notifyDataSetChanged();
    }

    public void setLastReadBook(AltelinBook lastReadBook) {
        this.lastReadBook = lastReadBook;
    }

    /**
     * Unlike setLastReadBook, this rebinds every card, so the new count shows on the bookshelf
     * card right away.
     */
    public void setBookCount(int bookCount) {
        booksCount = bookCount;
        notifyDataSetChanged();
    }
}
