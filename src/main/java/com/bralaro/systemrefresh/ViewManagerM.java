/*
 * Sets up the main activity screen and turns presses on four corner images into sound effects and
 * system actions. The constructor loads the layout, finds the value text views and corner images,
 * styles the texts, and gives each image an integer tag (10, 20, 30 or 40) with this object as its
 * touch listener. onTouch stores the touched view in _view and then passes the event to the
 * GestureDetector, whose onDown reads that view's tag to pick the action. Other code shows numbers
 * or strings through setValueText, reads and clears the flag set by the image tagged 10, and shows
 * or dismisses a spinner dialog.
 */
package com.bralaro.systemrefresh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("ClickableViewAccessibility")
public class ViewManagerM implements View.OnTouchListener, AdapterView.OnItemSelectedListener {

    /**
     * The view from the most recent onTouch call; onDown reads its tag, so the two methods share
     * this field.
     */
    private View _view;
    private Context _context;
    private Activity _activity;
    private GestureDetector _gestureDetector;
    private ProgressDialog _progressDialog;

    RelativeLayout lay_Main;
    /**
     * The constructor fills only indices 2, 5 and 8 of these arrays, so every other slot stays
     * null.
     */
    TextView[] txt_Top = new TextView[10];
    TextView[] txt_Rig = new TextView[10];
    TextView[] txt_Bot = new TextView[10];
    TextView[] txt_Lef = new TextView[10];
    TextView txt_LU2,txt_RU2,txt_LB2,txt_RB2;
    ImageView img_LU,img_RU,img_LB,img_RB;

    /**
     * Set to true by a press on the image tagged 10; nothing here clears it, so the caller must
     * reset it through setSignalButton after reading it.
     */
    boolean _btnFlgS = false;


    private final GestureDetector.SimpleOnGestureListener _oGesSimpleOnListener = new GestureDetector.SimpleOnGestureListener(){

//  押す   - onDown → [ (onShowPress) → ] onSingleTapConfirmed
//         -                  onSingleTapUp
//•指で押す：タッチセンサーに指で触れてON（押す）状態にする。タッチイベントとしては「Down」か、移動の「Hover」となる
//•タップ：タッチセンサーに指で触れてON（押す）状態にした直後にOFF（放す）状態にする。タッチイベントとしては「BtnDown」「BtnUp」となる
//<< タップ >>
//•ポペット：長くON（押す）状態になった後に、OFF（放す）状態にする。タッチイベントとしては「Hover」もしくは何もイベント出ず「BtnUp」が出る
//•スライド：ON（押す）状態にした後に所定の方向に移動する。スライド中と放した時に所定の情報を送信する。また、スライド中はずっとタッチイベントとしては「Down」のまま
//<<スライド >>
//•フリック: ON（押す）状態にした後に所定の方向に移動してOFF（放す）状態にする。タッチイベントとしては「Down」と「Up」のみ
//<<フリック >>
        @Override
        public boolean onDown(MotionEvent e) {
            // The unboxing cast works only because the constructor tagged each image with an
            // Integer; a view with no tag would throw a NullPointerException here.
            int type = (int)_view.getTag();
            switch (type){
                // Unlike the other cases, this one runs no action itself; it only raises the flag
                // for a caller to poll.
                case 10:
                    SoundCommand.PlayEffect(0,1.0f);
                    _btnFlgS = true;
                    break;
                case 20:
                    SoundCommand.PlayEffect(0,1.0f);
                    CommonCommand.viewToast(_context,"Cleanup Memory Process",Toast.LENGTH_LONG);
                    SystemCommand.clearMemory(_context);
                    break;
                case 30:
                    SoundCommand.PlayEffect(0,1.0f);
                    CommonCommand.viewToast(_context,"Show Storage Detail",Toast.LENGTH_LONG);
                    SystemCommand.showStorageDetail(_context);
                    break;
                case 40:
                    SoundCommand.PlayEffect(0,1.0f);
                    CommonCommand.viewToast(_context,"Show Battery Detail",Toast.LENGTH_LONG);
                    SystemCommand.showBatteryDetail(_context);
                    break;
                default:
                    break;
            }
            // Returning true makes onTouch report ACTION_DOWN as handled, so the view keeps
            // receiving the rest of the gesture; returning false would stop onScroll, onFling and
            // onDoubleTap from ever firing.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            CommonCommand.outputLog("SimpleOnGestureListener","onFling");
            // Only logs; the superclass returns false, so neither flings nor scrolls are consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            CommonCommand.outputLog("SimpleOnGestureListener","onScroll");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            CommonCommand.outputLog("SimpleOnGestureListener","onDoubleTap");
            // The second tap of a double tap also reaches onDown, so the effect plays twice and
            // the tag's action runs again.
            SoundCommand.PlayEffect(0,1.0f);
            return super.onDoubleTap(e);
        }
    };

    public ViewManagerM(Context context) {
        _context = context;
        // The cast requires an Activity as the context; any other Context throws a
        // ClassCastException.
        _activity = (Activity)context;
        // Must run before the findViewById calls below, or they return null.
        _activity.setContentView(R.layout.activity_main);
        _gestureDetector = new GestureDetector(_context,_oGesSimpleOnListener);

        txt_Top[2] = _activity.findViewById(R.id.Top2_text);
        txt_Top[5] = _activity.findViewById(R.id.Top5_text);
        txt_Top[8] = _activity.findViewById(R.id.Top8_text);

        txt_Rig[2] = _activity.findViewById(R.id.Right2_text);
        txt_Rig[5] = _activity.findViewById(R.id.Right5_text);
        txt_Rig[8] = _activity.findViewById(R.id.Right8_text);

        txt_Bot[2] = _activity.findViewById(R.id.Bottom2_text);
        txt_Bot[5] = _activity.findViewById(R.id.Bottom5_text);
        txt_Bot[8] = _activity.findViewById(R.id.Bottom8_text);

        txt_Lef[2] = _activity.findViewById(R.id.Left2_text);
        txt_Lef[5] = _activity.findViewById(R.id.Left5_text);
        txt_Lef[8] = _activity.findViewById(R.id.Left8_text);

        txt_LU2 = _activity.findViewById(R.id.LU2_text);
        txt_RU2 = _activity.findViewById(R.id.RU2_text);
        txt_LB2 = _activity.findViewById(R.id.LB2_text);
        txt_RB2 = _activity.findViewById(R.id.RB2_text);
        img_LU = _activity.findViewById(R.id.LU_image);
        img_RU = _activity.findViewById(R.id.RU_image);
        img_LB = _activity.findViewById(R.id.LB_image);
        img_RB = _activity.findViewById(R.id.RB_image);

        // Each call loads the font asset again; the call throws if the asset cannot be loaded.
        txt_Top[2].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Top[5].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Top[8].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));

        txt_Rig[2].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Rig[5].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Rig[8].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));

        txt_Bot[2].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Bot[5].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Bot[8].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));

        txt_Lef[2].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Lef[5].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));
        txt_Lef[8].setTypeface(Typeface.createFromAsset(_activity.getAssets(), "7bar.ttf"));

        // The single-argument setTextSize uses scaled pixels (sp).
        txt_Top[2].setTextSize(20);
        txt_Top[5].setTextSize(20);
        txt_Top[8].setTextSize(20);

        txt_Rig[2].setTextSize(20);
        txt_Rig[5].setTextSize(20);
        txt_Rig[8].setTextSize(20);

        txt_Bot[2].setTextSize(20);
        txt_Bot[5].setTextSize(20);
        txt_Bot[8].setTextSize(20);

        txt_Lef[2].setTextSize(20);
        txt_Lef[5].setTextSize(20);
        txt_Lef[8].setTextSize(20);

        // The tag values here are the case labels that onDown switches on.
        img_LU.setTag(10);
        img_LU.setOnTouchListener(this);

        img_RU.setTag(20);
        img_RU.setOnTouchListener(this);

        img_LB.setTag(30);
        img_LB.setOnTouchListener(this);

        img_RB.setTag(40);
        img_RB.setOnTouchListener(this);

        // 画面の値テキストを初期化
        initValueText();
    }

    /**
     * Empty: selection events are ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    // TouchEvent内でボタンつなぎ合わせるために
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Has to come before onTouchEvent, because onDown runs inside that call and reads _view.
        _view = view; // タッチしたView保管
        // キーボードを閉じるためのDummy処理
        InputMethodManager imm = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs for every touch event, including moves, not only for presses.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The detector's result decides whether the view keeps getting events for this gesture.
        return _gestureDetector.onTouchEvent(event);
    }

    // フィールド変数SignalButton
    public boolean getSignalButton(){
        return _btnFlgS;
    }
    public void setSignalButton(boolean flg){
        _btnFlgS = flg;
    }

    public void setValueText(int Rid,float valf){ // 数値Text設定
        // Rid must name a TextView in the current layout; an id that isn't found gives null and
        // setText throws.
        TextView txt_Tmp = _activity.findViewById(Rid);
        // Values above 999.99 are clamped, and anything that formats to "999.99" shows the
        // placeholder. For example, 1234.5 clamps to 999.99 and displays "---.--", while 12.3
        // displays "12.30"; negative values pass through unclamped.
        String valueFmt = String.format("%.2f", valf > 999.99 ? 999.99f : valf);
        if ("999.99".equals(valueFmt)){
            valueFmt = "---.--";
        }

        txt_Tmp.setText(valueFmt);
    }

    /**
     * Sets the string as given, with no clamping or placeholder.
     */
    public void setValueText(int Rid,String vals){ // 文字列Text設定
        TextView txt_Tmp = _activity.findViewById(Rid);
        txt_Tmp.setText(vals);
    }

    /**
     * Passing true builds and shows a new dialog each time, replacing the field's reference.
     * Passing false dismisses only the most recent dialog, and throws a NullPointerException if no
     * dialog was ever shown.
     */
    public void showProgressDialog(boolean flg,String title,String message){ // プログレスダイアログ設定
        if (flg){
            _progressDialog = new ProgressDialog(_context);
            _progressDialog.setTitle(title);
            _progressDialog.setMessage(message);
            _progressDialog.setCancelable(true);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, for example with the back key, closes the whole
                    // activity.
                    _activity.finish();
                }
            });
            _progressDialog.show();
        }else{
            _progressDialog.dismiss();
        }
    }

    /**
     * The "---.--" placeholders match what setValueText shows for clamped values; the four corner
     * texts get a five-dash placeholder instead.
     */
    public void initValueText(){ // 数値Text初期化
        txt_Top[2].setText("---.--");
        txt_Top[5].setText("---.--");
        txt_Top[8].setText("---.--");

        txt_Rig[2].setText("---.--");
        txt_Rig[5].setText("---.--");
        txt_Rig[8].setText("---.--");

        txt_Bot[2].setText("---.--");
        txt_Bot[5].setText("---.--");
        txt_Bot[8].setText("---.--");

        txt_Lef[2].setText("---.--");
        txt_Lef[5].setText("---.--");
        txt_Lef[8].setText("---.--");

        txt_LU2.setText("-----");
        txt_RU2.setText("-----");
        txt_LB2.setText("-----");
        txt_RB2.setText("-----");
    }

}
