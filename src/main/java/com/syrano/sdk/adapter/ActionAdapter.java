/*
 * Renders a list of Action items as RecyclerView rows, each a ratio-sized button with an optional
 * background picture, a coloured background, a styled text label and an icon, all shaped by the
 * item's Style. onBindViewHolder styles the button and its background first. It then calls
 * textStyle and iconStyle, sizes the text background band from the measured text height, and calls
 * iconStyle a second time. Last, it attaches the click listener. textStyle and iconStyle share
 * state through the fields layoutParamLinearText, layoutParamBackground and margin, so their order
 * matters: textStyle builds the text-area params whose gravity iconStyle reads and whose margins
 * it writes. A click launches the action and reports it to the server through sendClick.
 */
package com.syrano.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syrano.sdk.R;
import com.syrano.sdk.core.network.webservice.Click;
import com.syrano.sdk.core.utils.OnprintFunct;
import com.syrano.sdk.core.utils.dependencies.LoadPicture;
import com.syrano.sdk.custom.CustomTextview;
import com.syrano.ws.callbacks.IClick;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.Style;
import com.syrano.ws.tools.Log;
import com.ritesh.ratiolayout.RatioFrameLayout;
import com.ritesh.ratiolayout.models.enums.FixedAttribute;

import java.util.List;

/**
 * Adapter over a caller-supplied Action list; every row uses the same item_action_button layout,
 * and the per-row look comes from the Action's Style.
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {

    private static final String TAG = "ActionAdapter";
    /**
     * Rows are read by position from this list, and getItemCount returns its size, so it must be
     * non-null before the adapter is attached.
     */
    private List<Action> actionList = null;
    /**
     * Passed to LoadPicture, OnprintFunct.launchAction and the Click request.
     */
    private Activity activity;
    /**
     * Used to read the integer resources that size margins and heights, and to resolve the
     * transparent colour.
     */
    private Context context;
    /**
     * Sent with every click report so the server can tie the click to this session.
     */
    private String sessionId;
    /**
     * Text-area params for the row being bound; textStyle replaces them when the text is
     * displayed, and iconStyle then adds margins to them before applying them to actionTextArea.
     */
    private FrameLayout.LayoutParams layoutParamLinearText;
    /**
     * Background-band params whose height iconStyle uses to centre the icon vertically; null until
     * the first bind.
     */
    private FrameLayout.LayoutParams layoutParamBackground = null;
    /**
     * Set true by textStyle only when the text vPosition is "top"; onBindViewHolder then adds
     * extra height to the band for large fonts.
     */
    private boolean margin = false;

    /**
     * Stores the list reference as given, so later changes to that list are seen by the adapter.
     */
    public ActionAdapter(Activity activity, Context context, String sessionId, List<Action> actionList) {
        this.activity = activity;
        this.context = context;
        this.sessionId = sessionId;
        this.actionList = actionList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the root layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_button, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A DATA-type action gets no styling and no click listener; the type string is compared
        // with the enum constant's toString form.
        if(actionList.get(position).getType().equals(ActionType.DATA.toString()))
            return;

        // The views mutated below (visibility, layout params, backgrounds) stay with this row
        // instead of being handed to another position.
        holder.setIsRecyclable(false);
        Style style = actionList.get(position).getStyle();

        if(style != null){
            // Style for buttons
            if(style.getButton().getHeight() != null) {
                // Height is either "WxH" or a single number: "16x9" gives setRatio(WIDTH, 16, 9),
                // while "2" gives a 7:2 ratio. A non-numeric part makes Float.valueOf throw
                // NumberFormatException, which is not caught here.
                if (style.getButton().getHeight().contains("x")) {
                    String[] tmp = style.getButton().getHeight().split("x");
                    if(tmp[0] != null && tmp[1] != null)
                        holder.buttonActionArea.setRatio(FixedAttribute.WIDTH,
                                Float.valueOf(tmp[0]), Float.valueOf(tmp[1]));
                    else
                        holder.buttonActionArea.setRatio(FixedAttribute.WIDTH, 7, 1);
                } else
                    holder.buttonActionArea.setRatio(FixedAttribute.WIDTH, 7,
                            Float.valueOf(style.getButton().getHeight()));

                // Round the card
                GradientDrawable gd = new GradientDrawable();
                // This drawable has no fill colour, so it adds only the rounded shape; the inner
                // background below uses three times this radius.
                gd.setCornerRadius(style.getButton().getRadius());
                holder.buttonActionArea.setBackground(gd);
            }

            // Use a picture in background of action button
            if(actionList.get(holder.getAdapterPosition()).getBackgroundImage() != null) {
                // "contain" keeps the picture at its own width, full height and placed by
                // imagePosition; any other value, or none, stretches it over the whole area.
                String imageSize = style.getButton().getImageSize();

                if(imageSize != null) {
                    if(imageSize.equals("contain")) {
                        FrameLayout.LayoutParams param;
                        param = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);

                        // An imagePosition other than center, left or right leaves gravity unset,
                        // which FrameLayout places at the top-start corner.
                        if(style.getButton().getImagePosition() != null) {
                            switch (style.getButton().getImagePosition()) {
                                case "center":
                                    param.gravity = Gravity.CENTER;
                                    break;
                                case "left":
                                    param.gravity = Gravity.START;
                                    break;
                                case "right":
                                    param.gravity = Gravity.END;
                                    break;
                            }
                        }
                        else
                            param.gravity = Gravity.CENTER;

                        holder.backgroundImgAction.setLayoutParams(param);
                        // The contain case loads without the style argument, unlike the stretched
                        // cases.
                        LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(),
                                holder.backgroundImgAction);
                    }
                    else {
                        FrameLayout.LayoutParams param;
                        param = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        holder.backgroundImgAction.setLayoutParams(param);
                        // FIT_XY fills both dimensions and ignores the picture's aspect ratio.
                        holder.backgroundImgAction.setScaleType(ImageView.ScaleType.FIT_XY);

                        LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(),
                                holder.backgroundImgAction, style);
                    }
                }
                else {
                    // A missing imageSize is handled like any non-contain value: stretched over
                    // the full area.
                    FrameLayout.LayoutParams param;
                    param = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    holder.backgroundImgAction.setLayoutParams(param);
                    holder.backgroundImgAction.setScaleType(ImageView.ScaleType.FIT_XY);
                    LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(),
                            holder.backgroundImgAction, style);
                }
            }



            com.syrano.ws.models.Button b = style.getButton();
            String bc = b.getBackgroundColor();
            // A hidden button background is made transparent, and its colour and radius are not
            // applied.
            if(!b.isDisplay())
                holder.backgroundButtonAction.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            else {
                // Round the background of button action
                if(bc != null) {
                    GradientDrawable gd = new GradientDrawable();
                    // Radius is tripled for this layer, e.g. a radius of 4 gives 12.
                    gd.setCornerRadius(b.getRadius()*3);

                    // An rgba string carries its own alpha, so the view alpha is reset to 1 to
                    // avoid applying opacity twice; other strings go through Color.parseColor and
                    // use getOpacity as the view alpha.
                    if(bc.startsWith("rgba")) {
                        holder.backgroundButtonAction.setAlpha(1.0f);
                        gd.setColor(OnprintFunct.RGBA_TO_INT(bc));
                    }
                    else {
                        try {
                            gd.setColor(Color.parseColor(bc));
                        } catch (Exception e) {
                            // On a bad colour string the drawable keeps no fill, but it is still
                            // set as the background below, so only the rounded shape remains.
                            Log.e(TAG, "Color exception: '" + bc +
                                    "' :: " + e.getMessage());
                        }
                        holder.backgroundButtonAction.setAlpha(b.getOpacity());
                    }

                    holder.backgroundButtonAction.setBackground(gd);
                }
            }
        }
        else if(actionList.get(position).getBackgroundImage() != null) {
            FrameLayout.LayoutParams param;
            param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            holder.backgroundImgAction.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.backgroundImgAction.setLayoutParams(param);
            LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getBackgroundImage(),
                    holder.backgroundImgAction);
        }


        // Fresh params for each bind keep margins and gravity from the previously bound row from
        // leaking into this one.
        layoutParamLinearText = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first iconStyle call sees this WRAP_CONTENT height (-2), so its centring offset rad
        // is 0. For example, with a 60 px icon, (-2 - 60) / 2 = -31, clamped to 0.
        layoutParamBackground = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only an item with top text sets margin again.
        margin = false;
        // textStyle must run first: iconStyle reads the text gravity it sets and adds margins to
        // its params.
        textStyle(style, holder);
        iconStyle(style, holder);


        // The band gets new params aligned like the text, replacing those the first iconStyle pass
        // saw.
        layoutParamBackground = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamBackground.gravity = layoutParamLinearText.gravity;
        // Band height is the measured text height times one resource integer plus another. With
        // hypothetical values of 40 px, 2 and 10, the height is 40 * 2 + 10 = 90.
        layoutParamBackground.height = getTextViewHeight(holder.actionText) *
                context.getResources().getInteger(R.integer.backgroundActionTextHeight) +
                context.getResources().getInteger(R.integer.backgroundActionTextHeightAdditional);

        // The text background colour follows the same rgba or parseColor rule as the button; a
        // failed parse is logged and leaves the band's background as it was.
        if (style != null && style.getText().getBackgroundColor() != null) {
            if(style.getText().getBackgroundColor().startsWith("rgba")) {
                holder.backgroundActionText.setBackgroundColor(
                        OnprintFunct.RGBA_TO_INT(style.getText().getBackgroundColor())
                );
            }
            else {
                // A colour string that cannot be parsed is logged, as for the button.
                try {
                    holder.backgroundActionText.setBackgroundColor(
                            Color.parseColor(style.getText().getBackgroundColor())
                    );
                } catch (Exception e) {
                    Log.e(TAG, "Color exception: '" + style.getText().getBackgroundColor() +
                            "' :: " + e.getMessage());
                }
            }
        }
        // Applied before the second iconStyle pass so that pass sees the real band height.
        holder.backgroundActionText.setLayoutParams(layoutParamBackground);
        // This pass computes rad from the real height, e.g. (90 - 60) / 2 = 15, used as the icon's
        // top or bottom margin when the text is centred at that edge. It reapplies the margins and
        // loads the icon again.
        iconStyle(style, holder);

        // Increase the height of background
        if(margin && style != null){
            // When the text sits at the top and its font size is above 30, the band grows by the
            // extra-height resource once more.
            if(style.getText().getFontSize() > 30)
                layoutParamBackground.height += context.getResources().getInteger(R.integer.backgroundActionTextHeightAdditional);
        }
        // Set again because the height was changed on the params object after it was first
        // applied.
        holder.backgroundActionText.setLayoutParams(layoutParamBackground);


        // The listener is attached last, after all styling.
        onClick(holder);
    }

    // Get the height of Textview without constraint or lines specified
    private int getTextViewHeight(TextView tv) {
        // The screen width is the widest the text could be, so measuring against it gives the
        // height of the wrapped text across all its lines.
        Display display = ((WindowManager) tv.getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // AT_MOST caps the width at the screen size, and UNSPECIFIED lets the height grow to fit
        // the text; the result depends on the text and size set by textStyle.
        tv.measure(View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tv.getMeasuredHeight();
    }

    /**
     * Set icon style
     * @param style Style
     * @param holder View To manipulate
     */
    private void iconStyle(Style style, ViewHolder holder) {
        // With no Style, no layout is applied and only the icon picture is loaded. Otherwise the
        // icon is a square of getSize times iconRatio, e.g. 20 * 3 = 60 px.
        if(style != null){
            // Style for icon
            if(!style.getIcon().isDisplay())
                holder.icon.setVisibility(View.INVISIBLE);
            else {
                FrameLayout.LayoutParams param;
                param = new FrameLayout.LayoutParams(
                        style.getIcon().getSize() * context.getResources().getInteger(R.integer.iconRatio),
                        style.getIcon().getSize() * context.getResources().getInteger(R.integer.iconRatio));

                int rad = 0;
                int imageHeight = 0;

                if(layoutParamBackground != null) {
                    int buttonHeight = layoutParamBackground.height;
                    imageHeight      = style.getIcon().getSize()
                            * context.getResources().getInteger(R.integer.iconRatio);
                    // The division is integer division, so Math.round does nothing; (90 - 61) / 2
                    // gives 14. Negative results are clamped to 0.
                    rad              = Math.max(0, Math.round((buttonHeight - imageHeight) / 2));
                }

                // A vPosition that matches no case leaves gravity unset; a null vPosition throws
                // NullPointerException in a String switch.
                switch (style.getIcon().getvPosition()) {
                    case "top":
                        // rad is 0 on the first pass and becomes the centring offset on the
                        // second.
                        param.gravity = Gravity.TOP;
                        // Fixed margin unless the text sits at top center
                        param.setMargins(0,
                                layoutParamLinearText.gravity != (Gravity.CENTER_HORIZONTAL | Gravity.TOP) ? 25 : rad,
                                0, 0);
                        break;

                    case "bottom":
                        param.gravity = Gravity.BOTTOM;
                        // Fixed margin unless the text sits at bottom center
                        param.setMargins(0, 0, 0,
                                layoutParamLinearText.gravity != (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM) ? 25 : rad);
                        break;

                    case "middle":
                        param.gravity = Gravity.CENTER;
                        break;
                }

                // Each case combines the horizontal side with the vertical gravity chosen above,
                // so a top-left icon gets START|TOP.
                switch (style.getIcon().gethPosition()) {
                    case "left":
                        // Set gravity of icon according to its vPosition
                        if(param.gravity == Gravity.TOP)
                            param.gravity = Gravity.START | Gravity.TOP;
                        else if(param.gravity == Gravity.BOTTOM)
                            param.gravity = Gravity.START | Gravity.BOTTOM;
                        else if(param.gravity == Gravity.CENTER)
                            param.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        else
                            param.gravity = Gravity.START;

                        // Add margin to text
                        if(style.getText().gethPosition().equals("left") &&
                                style.getIcon().getvPosition().equals(style.getText().getvPosition())) {
                            // Text on the same row and side as the icon is pushed past it. With a
                            // 60 px icon and a resource value of 10, the left margin is 80 and the
                            // right margin is 50.
                            layoutParamLinearText.leftMargin = imageHeight + 20;
                            layoutParamLinearText.rightMargin = imageHeight -
                                    context.getResources().getInteger(R.integer.actionTextMarginLeft);
                        }
                        // Else if the vPosition of icon or text are different, simply add margin
                        else if(style.getText().gethPosition().equals("left") &&
                                !style.getIcon().getvPosition().equals(style.getText().getvPosition()))
                            layoutParamLinearText.setMarginStart(25);
                        else {
                            // Text on another side keeps margins of about the icon size on both
                            // edges, so it stays clear of the icon.
                            layoutParamLinearText.leftMargin = imageHeight;
                            layoutParamLinearText.rightMargin = imageHeight -
                                    context.getResources().getInteger(R.integer.actionTextMarginLeft);
                        }

                        // Insets the icon from the start edge by the icon_margin resource.
                        param.setMarginStart(context.getResources().getInteger(R.integer.icon_margin));
                        break;

                    case "right":
                        // Set gravity of icon according to its vPosition
                        if(param.gravity == Gravity.TOP)
                            param.gravity = Gravity.END | Gravity.TOP;
                        else if(param.gravity == Gravity.BOTTOM)
                            param.gravity = Gravity.END | Gravity.BOTTOM;
                        else if(param.gravity == Gravity.CENTER)
                            param.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        else
                            param.gravity = Gravity.END;

                        // Add margin to text
                        if(style.getText().gethPosition().equals("right") &&
                                style.getIcon().getvPosition().equals(style.getText().getvPosition())) {
                            // Mirror of the left case: the right margin clears the icon plus 20.
                            layoutParamLinearText.leftMargin = imageHeight -
                                    context.getResources().getInteger(R.integer.actionTextMarginRight);
                            layoutParamLinearText.rightMargin = imageHeight + 20;
                        }
                        // Else if the vPosition of icon or text are different, simply add margin
                        else if(style.getText().gethPosition().equals("right") &&
                                !style.getIcon().getvPosition().equals(style.getText().getvPosition()))
                            layoutParamLinearText.setMarginEnd(25);
                        else {
                            layoutParamLinearText.leftMargin = imageHeight -
                                    context.getResources().getInteger(R.integer.actionTextMarginRight);
                            layoutParamLinearText.rightMargin = imageHeight ;
                        }
                        // Insets the icon from the end edge by the same icon_margin resource.
                        param.setMarginEnd(context.getResources().getInteger(R.integer.icon_margin));
                        break;

                    case "center":
                        // A centred icon changes no text margins; it only takes a 25 px gap from
                        // the top or bottom edge.
                        if(param.gravity == Gravity.TOP) {
                            param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            param.setMargins(0, 25, 0, 0);
                        }
                        else if(param.gravity == Gravity.BOTTOM) {
                            param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            param.setMargins(0, 0, 0, 25);
                        }
                        else
                            param.gravity = Gravity.CENTER;
                        break;
                }

                // The text-area params are applied again because the margins set above changed
                // them.
                holder.icon.setLayoutParams(param);
                holder.actionTextArea.setLayoutParams(layoutParamLinearText);
            }
        }

        // Load the icon picture
        if(actionList.get(holder.getAdapterPosition()).getIcon() != null)
            LoadPicture.load(activity, actionList.get(holder.getAdapterPosition()).getIcon(), holder.icon);
    }

    /**
     * Set text style
     * @param style Style
     * @param holder View To manipulate
     */
    private void textStyle(Style style, ViewHolder holder) {
        // The action name is set before any style check, so even unstyled rows show it.
        holder.actionText.setText(actionList.get(holder.getAdapterPosition()).getName());

        if(style != null) {
            // Style for text
            if(style.getText().getColor() != null) {
                // The text colour follows the same rgba or parseColor rule; a parse failure is
                // logged and the previous colour stays.
                if (style.getText().getColor().startsWith("rgba"))
                    holder.actionText.setTextColor(OnprintFunct.RGBA_TO_INT(style.getText().getColor()));
                else {
                    try {
                        holder.actionText.setTextColor(Color.parseColor(style.getText().getColor()));
                    } catch (Exception e) {
                        Log.e(TAG, "Color exception: '" + style.getText().getColor() +
                                "' :: " + e.getMessage());
                    }
                }
            }

            // Effects
            String weight = style.getText().getFontWeight();
            String    sty = style.getText().getFontStyle();
            // Only the exact lowercase "bold" and "italic" count, and the constant-first equals
            // makes a null weight or style false. Both give BOLD_ITALIC; neither gives 0 (normal).
            boolean boldStat = "bold".equals(weight);
            boolean oblStat  = "italic".equals(sty);

            int fontValue = 0;
            if(boldStat && oblStat)
                fontValue = Typeface.BOLD_ITALIC;
            else {
                if(boldStat)
                    fontValue = Typeface.BOLD;
                else if(oblStat)
                    fontValue = Typeface.ITALIC;
            }

            holder.actionText.setTypeface(Typeface.create(Typeface.DEFAULT, fontValue));


            // Visibility and position of text
            if(!style.getText().isDisplay())
                holder.actionText.setVisibility(View.INVISIBLE);
            else {
                // Shown text wraps its content, so its gravity places it inside the button.
                layoutParamLinearText = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                switch (style.getText().getvPosition()) {

                    case "top":
                        layoutParamLinearText.gravity = Gravity.TOP;
                        layoutParamLinearText.setMargins(0, context.getResources().getInteger(R.integer.txt_margin_top_bottom),0, 0);
                        // Only top text turns margin on, which enlarges the band later.
                        margin = true;
                        break;

                    case "bottom":
                        layoutParamLinearText.gravity = Gravity.BOTTOM;
                        layoutParamLinearText.setMargins(0, 0, 0, context.getResources().getInteger(R.integer.txt_margin_top_bottom));
                        margin = false;
                        break;

                    // "middle" sets CENTER, which the horizontal switch below narrows; an unknown
                    // vPosition leaves gravity unset.
                    case "middle":
                        layoutParamLinearText.gravity = Gravity.CENTER;
                        break;
                }

                switch (style.getText().gethPosition()) {
                    case "left":
                        // CENTER is replaced by START|CENTER_VERTICAL so the text keeps vertical
                        // centring but moves to the start edge.
                        if(layoutParamLinearText.gravity == Gravity.TOP)
                            layoutParamLinearText.gravity = Gravity.TOP | Gravity.START;
                        else if(layoutParamLinearText.gravity == Gravity.BOTTOM)
                            layoutParamLinearText.gravity = Gravity.BOTTOM | Gravity.START;
                        else if(layoutParamLinearText.gravity == Gravity.CENTER)
                            layoutParamLinearText.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        else
                            layoutParamLinearText.gravity = Gravity.START;
                        break;

                    case "center":
                        // Top or bottom text is centred horizontally at that edge; anything else
                        // is fully centred.
                        if(layoutParamLinearText.gravity == Gravity.TOP)
                            layoutParamLinearText.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        else if(layoutParamLinearText.gravity == Gravity.BOTTOM)
                            layoutParamLinearText.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        else
                            layoutParamLinearText.gravity = Gravity.CENTER;
                        break;

                    case "right":
                        if(layoutParamLinearText.gravity == Gravity.TOP)
                            layoutParamLinearText.gravity = Gravity.END | Gravity.TOP;
                        else if(layoutParamLinearText.gravity == Gravity.BOTTOM)
                            layoutParamLinearText.gravity = Gravity.END | Gravity.BOTTOM;
                        else if(layoutParamLinearText.gravity == Gravity.CENTER)
                            layoutParamLinearText.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        else
                            layoutParamLinearText.gravity = Gravity.END;
                        break;
                }


                holder.actionTextArea.setLayoutParams(layoutParamLinearText);
                // The one-argument setTextSize treats the value as scaled pixels.
                holder.actionText.setTextSize(style.getText().getFontSize());
                // Adds 13 px of horizontal padding to the label.
                holder.actionText.setPadding(13, 0, 13, 0);
            }

            // Also applies the default params on the hidden-text path.
            holder.actionTextArea.setLayoutParams(layoutParamLinearText);
        }

        // Overflowing text ends with an ellipsis; the line spacing adds the actionTextspacing
        // resource with a multiplier of 1.
        holder.actionText.setEllipsize(TextUtils.TruncateAt.END);
        holder.actionText.setLineSpacing(context.getResources().getInteger(R.integer.actionTextspacing), 1);
    }

    private void onClick(@NonNull ViewHolder holder) {
        // The position is read at click time through getAdapterPosition, so the action matches the
        // row's current place in the list.
        holder.buttonActionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is launched first and then reported with the same item's id.
                OnprintFunct.launchAction(activity, actionList.get(holder.getAdapterPosition()));
                sendClick(activity, sessionId, actionList.get(holder.getAdapterPosition()).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return actionList.size();
    }

    /**
     * Looks up the row's views once at creation so binds do not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RatioFrameLayout buttonActionArea;
        private AppCompatImageView icon;
        private AppCompatImageView backgroundImgAction;
        private View backgroundButtonAction;
        private CustomTextview actionText;
        private LinearLayout actionTextArea;
        private View backgroundActionText;

        ViewHolder(View itemView) {
            super(itemView);
            buttonActionArea        = itemView.findViewById(R.id.button_action_area);
            icon                    = itemView.findViewById(R.id.icon_action);
            backgroundImgAction     = itemView.findViewById(R.id.background_image_action);
            backgroundButtonAction  = itemView.findViewById(R.id.background_button_action);
            actionText              = itemView.findViewById(R.id.text_action);
            actionTextArea          = itemView.findViewById(R.id.text_action_area);
            backgroundActionText    = itemView.findViewById(R.id.background_action_text);
        }

    }

    /**
     * Send click single action button to Server
     * @param sessionId the current session from ActionAdapter instance
     * @param actionId the current action ID from an Action Item clicked
     */
    public static void sendClick(Activity activity, String sessionId, String actionId) {
        // The Click is built with the session and action ids and a callback that only logs the
        // outcome. No reference is kept, and a failure does not change the UI.
        new Click(activity, sessionId, actionId, new IClick() {
            @Override
            public void succes() {
                Log.i(TAG, "SendClick [ OK ]");
            }

            @Override
            public void failed(String msg) {
                Log.e(TAG, "SendClick [ ERROR ] \n" + msg);
            }
        });
    }
}
