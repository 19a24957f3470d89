/*
 * Runs a full-screen finger-painting screen: each drag draws line segments whose width and colour
 * drift at random, optionally mirrored about the screen's centre lines, repeated at rotated angles
 * and given one of several paint effects. Touches reach the listener set in onCreate, which copies
 * the picture into bmback before a stroke that starts below the top band, calls salidadibu for
 * each segment and, on lift, joins the recorded fill points and repaints the band through
 * ponemenu. The band holds the effect name, a clear area, a restore area and the menu icon; the
 * menu opens dialogs that change the shared drawing fields, save the bitmap to the shared Pictures
 * collection or open an image into it. onPause writes the settings as a semicolon-separated string
 * to mstatus.txt, and convierte parses it back in onCreate after the scale factors are computed.
 */
package com.peltevik.andrfantpaint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Keeps all drawing state in instance fields shared by the touch listener and the dialog
 * callbacks, which all run on the main thread.
 */
public class AndrFantpaint extends Activity {

    /**
     * Point recorded while fill mode draws with the horizontal mirror: its position, the stroke
     * width, and a dimmer copy of the stroke colour at that moment. ACTION_UP joins consecutive
     * entries with lines.
     */
    public class mcpost {
        float x;
        float y;
        int a, r, g, b;
        float msw;
    }

    /**
     * Same layout as mcpost, for the points anademcpv records when the vertical mirror is also on;
     * they are kept in mcpv and joined after all of mcp.
     */
    public class mcpostv {
        float x;
        float y;
        int a, r, g, b;
        float msw;
    }

    /**
     * Image just decoded in onActivityResult; it is drawn once and recycled, so it is null between
     * picks.
     */
    Bitmap bm;

    /**
     * The picture itself, sized to the screen in pixels; the ImageView shows it, mCanvas draws
     * into it and msave writes it out.
     */
    static Bitmap bMap;

    ImageView image;


    /**
     * Draws into bMap; angular strokes change its matrix, which the touch listener resets with
     * setMatrix(null) after each rotated group.
     */
    Canvas mCanvas;

    /**
     * Draws into bmback; used only to copy bMap there before a stroke.
     */
    Canvas Canvasback;

    /**
     * Stroke paint: colour and width are set again for each segment, while mask filter, shadow and
     * transfer mode persist until cleared. Also draws the splash text.
     */
    Paint paint;
    /**
     * Text colour of the menu band; ponemenu switches paintc to other colours and restores this
     * one after each element.
     */
    int colorc;


    /**
     * Current stroke width, walked at random between 1 and grosor while drawing; dmsw is the
     * walk's direction, +1 or -1.
     */
    float msw = 0;
    float dmsw = 1;


    /**
     * Last touch point, the start of the next segment; ACTION_UP reuses it as the running point
     * while joining fill points.
     */
    float xi, yi;
    /**
     * 0 until the first touch, which clears the splash text by painting the whole canvas black.
     */
    int inicia = 0;
    /**
     * Mirror images of the current and previous point: difx = xmax - x and dify = ymax - y, so
     * with xmax 1080 a point at x 100 mirrors to 980.
     */
    float difx, dify;
    float difxi, difyi;

    /**
     * mreflejoh also draws each segment with x mirrored about the vertical centre line; mreflejov
     * mirrors y about the horizontal centre line; with both on, a third copy is mirrored in both.
     */
    boolean mreflejoh = true;
    boolean mreflejov = false;

    /**
     * mangular repeats each segment three times rotated about the screen centre; mangularplus adds
     * three more offset by 30 degrees. mfill records points for the hatch joined on finger lift.
     */
    boolean mangular = true;
    boolean mangularplus = false;
    boolean mfill = false;

    /**
     * Effect index: 1 draws opaque black at full width, 2 and 4 add scattered faint lines, 3 outer
     * blur, 5 emboss or inner blur, 6 shadow, 7 XOR, 8 SRC_OUT; 0 and any other value draw plain
     * lines.
     */
    int mefectotipo = 3;


    /**
     * Upper bound of the width walk in msw and the width used by effect 1; dialoggrosor keeps it
     * at least 1.
     */
    float grosor;


    /**
     * transparencia is a percentage, 10 to 100 when set by dialogtrans, that caps the alpha; rmax,
     * gmax and bmax cap the red, green and blue channels, at most 255 when set by dialogcolor.
     */
    int transparencia, rmax, gmax, bmax;

    /**
     * Current stroke colour components, drifted by cambiacolors before each segment.
     */
    int ma, mb, mr, mg;


    /**
     * Shown centred on the splash screen and by about().
     */
    String mversion = "FRPaint Ver 5.7 © 2021 by Sam Carter";
    /**
     * Half the width of the clear area: 0.6 times the label's text width, so the area spans 1.2
     * times the text and is centred on the screen.
     */
    float m_b;
    RectF m_rborra;

    /**
     * Screen dots per inch, used only to estimate the diagonal in inches.
     */
    int screenDensity;

    /**
     * Label and rounded rectangle of the restore area; a band touch right of xmax/2 + xmax/5
     * copies bmback back onto the picture.
     */
    String mback;
    RectF rback;

    /**
     * Fill points of the current stroke; both lists are cleared on each touch down while mfill is
     * on.
     */
    ArrayList<mcpost> mcp = new ArrayList<mcpost>();
    ArrayList<mcpostv> mcpv = new ArrayList<mcpostv>();

    /**
     * Label of the centred clear area; a touch on it paints the whole canvas black.
     */
    String mver;
    /**
     * Height-to-width ratio of the last decoded image.
     */
    float bmratio;

    /**
     * True when the screen diagonal is under 6 inches; the main menu dialog is then made wider.
     */
    boolean espeque = false;

    /**
     * rrr and paintdr belong to the menu icon drawn by pintabotonmenu.
     */
    RectF rrr;
    Paint paintdr;

    /**
     * Target rectangle an opened image is drawn into.
     */
    RectF rarre;
    /**
     * Application context kept for static use; msave takes its content resolver.
     */
    static Context mContext;
    /**
     * Paint for the faint scattered lines of effects 2 and 4.
     */
    Paint paintespef;

    /**
     * paintc draws the band and its labels; paintborra fills the band black before an image-only
     * save.
     */
    Paint paintc;
    Paint paintborra;

    /**
     * Screen width and height in pixels, read once in onCreate; layout, mirroring and rotation
     * centre all derive from them.
     */
    static float xmax, ymax;
    /**
     * Scale factors against an 800 by 1280 reference taken from the short and long side, e.g. 1080
     * by 1920 gives escalax 1.35 and escalay 1.5.
     */
    float escalax, escalay;
    /**
     * Bitmap width in pixels, the integer part of xmax.
     */
    static int escalam;


    /**
     * Copy of the picture taken at the start of each stroke drawn below the band; the restore area
     * draws it back, undoing that stroke.
     */
    static Bitmap bmback;

    /**
     * Orientation last chosen: 1 portrait, 2 landscape; onResume sets it to 0.
     */
    static int myori;
    /**
     * Choices of mdialogori; index 0 selects portrait, any other landscape.
     */
    CharSequence[] items = {"Portrait", "Landscape"};


    /**
     * Extra rotation added to the 120 and 30 degree turns while mrotrot is on: each salidadibu
     * call moves it by incrot, 0.25, and the sign flips past +10 or -10, so it swings back and
     * forth; each touch down resets it to 0.
     */
    float deltarot;
    float incrot = 0.25f;
    boolean mrotrot = false;

    /**
     * Help text shown by ayuda.
     */
    String msayuda;


    /**
     * guarda holds the path of the last file written on the older storage path, with flagguarda
     * set then.
     */
    String mfilename = "";
    String guarda = null;
    boolean flagguarda = false;

    /**
     * Also the preselected item of the save dialog and the chooser of format and extension.
     */
    int msavecual = 0;  // tipo de salvado 0= JPG+info, 1= JPG, 2=PNG


    /**
     * Cleared when the storage permission is refused, just before the activity finishes.
     */
    boolean mpermiso = true;



    /**
     * Handles the answer to the write-storage request made in onCreate under code 3333; a refusal,
     * or an empty result when the request is cancelled, shows a message and closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3333) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                mpermiso = false;
                Context context = getApplicationContext();
                String text = getString(R.string.malo01);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                finish();
            }
        }
    }

    /**
     * Sets up, in this order: the storage permission request, the saved settings, screen size and
     * scale factors, paints and band rectangles, the two screen-sized bitmaps, the band and splash
     * text, and the touch listener. convierte must follow the escalax computation, since its width
     * fallbacks use it, and precede ponemenu, which shows the loaded effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_andr_pruiv);
        // Runtime write permission is requested only on API levels 23 to 28; from 29 msave writes
        // through MediaStore instead.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3333);
            }
        }
        mContext = getApplicationContext();

        // Null when the file is missing, unreadable or storage is not mounted; convierte then
        // falls back to inicolors.
        msentrada = readFile(getApplicationContext(), "mstatus.txt");


        xmax = this.getResources().getDisplayMetrics().widthPixels;
        ymax = this.getResources().getDisplayMetrics().heightPixels;

        escalam = (int) xmax;

        screenDensity = this.getResources().getDisplayMetrics().densityDpi;

        // Pixels divided by dots per inch give inches; e.g. 1080 by 1920 at 480 dpi is 2.25 by 4
        // inches, a diagonal near 4.6, so espeque is set.
        float xe = xmax / screenDensity;
        float ye = ymax / screenDensity;

        float diagonal = (float) Math.sqrt((xe * xe) + (ye * ye));

        if (diagonal < 6) {
            espeque = true;
        }

        // The short side is always compared with 800 and the long side with 1280, so the factors
        // stay the same when the device turns.
        if (xmax > ymax) {
            escalax = ymax / 800;
            escalay = xmax / 1280;
        } else {
            escalax = xmax / 800;
            escalay = ymax / 1280;
        }


        convierte();


        paintborra = new Paint();
        paintborra.setStyle(Paint.Style.FILL_AND_STROKE);
        paintborra.setColor(Color.BLACK);


        paintespef = new Paint();
        paintespef.setStyle(Paint.Style.STROKE);


        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(msw);
        // Text sizes scale with escalax so the band keeps its proportions across screens.
        paint.setTextSize(40 * escalax);


        paintc = new Paint();
        colorc = Color.rgb(100, 80, 120);
        paintc.setColor(colorc);
        paintc.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        paintc.setStyle(Paint.Style.FILL_AND_STROKE);
        paintc.setTextSize(32 * escalax);

        paintdr = new Paint();
        paintdr.setStyle(Paint.Style.FILL_AND_STROKE);

        rrr = new RectF();

        m_rborra = new RectF();
        rarre = new RectF();
        rback = new RectF();
        mver = getString(R.string.text01);

        // Clear area: a strip 42*escalay high centred horizontally at the top.
        m_rborra.top = 0;
        m_rborra.bottom = 42 * escalay;
        m_b = 0.6F * paintc.measureText(mver);
        m_rborra.left = (xmax / 2) - m_b;
        m_rborra.right = (xmax / 2) + m_b;


        mback = getString(R.string.text011);

        // Restore area starts 8*escalax left of its label at xmax/2 + xmax/5 and ends 8*escalax
        // past the label's text width.
        rback.left = (xmax / 2) + (xmax / 5) - 8 * escalax;
        rback.right = rback.left + paintc.measureText(mback) + 16 * escalax;

        rback.top = 0;
        rback.bottom = 42 * escalay;


        msayuda = getString(R.string.mhelp);


        image = findViewById(R.id.myimage);


        // Both bitmaps match the screen size; DENSITY_NONE turns off density scaling when the
        // bitmap is drawn.
        bMap = Bitmap.createBitmap(escalam, (int) ymax, Bitmap.Config.ARGB_8888);
        bMap.setDensity(Bitmap.DENSITY_NONE);
        image.setImageBitmap(bMap);

        mCanvas = new Canvas(bMap);


        bmback = Bitmap.createBitmap(escalam, (int) ymax, Bitmap.Config.ARGB_8888);
        bmback.setDensity(Bitmap.DENSITY_NONE);
        Canvasback = new Canvas(bmback);

        // Paints the canvas black and draws the band before the splash text goes on top.
        ponemenu(true);

        // Splash text centred horizontally at mid-height; the first touch paints over it.
        mCanvas.drawText(mversion, (xmax - paint.measureText(mversion)) / 2, ymax / 2, paint);


        // Every touch on the picture comes here; returning true keeps the move and up events of
        // the gesture coming to this listener.
        image.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        xi = event.getX();
                        yi = event.getY();
                        // Each stroke starts its extra rotation from 0.
                        deltarot = 0;

                        // A new stroke starts a new fill hatch.
                        if (mfill) {
                            mcp.clear();
                            mcpv.clear();
                        }

                        // The first touch wipes the splash text, then goes on through the tests
                        // below like any touch.
                        if (inicia == 0) {
                            inicia = 1;
                            ponemenu(true);
                            image.invalidate();
                        }

                        // Top-right corner, 100*escalay high and 120*escalax wide, opens the main
                        // menu; this test comes first, so the corner wins over the band.
                        if ((yi < escalay * 100) && (xi > (xmax - 120 * escalax))) {
                            mymenustart0();
                        } else {
                            // In the band: the centred clear area wipes the whole picture, the
                            // part right of xmax/2 + xmax/5 restores the copy taken before the
                            // last stroke, and the rest only repaints.
                            if (yi < 50 * escalay) {

                                if ((xi > ((xmax / 2) - m_b)) && (xi < ((xmax / 2) + m_b))) {
                                    ponemenu(true);
                                } else {
                                    if (xi > (xmax / 2) + (xmax / 5)) {
                                        mCanvas.drawBitmap(bmback, 0, 0, null);
                                    }
                                }
                                image.invalidate();
                            } else {
                                // Below the band: copy the picture before drawing, so the restore
                                // area can bring back the state from before this stroke.
                                Canvasback.drawBitmap(bMap, 0, 0, null);
                            }
                        }
                        break;
                    }
                    // With fill on, joins each recorded point to the one before it; since
                    // salidadibu records a stroke point and its mirror in turn, these lines cross
                    // the mirror axis and hatch the space between the stroke and its image. The
                    // first entry of each list only sets the start point.
                    case MotionEvent.ACTION_UP: {
                        if (mfill) {
                            for (int i = 0; i < mcp.size(); i++) {
                                if (i > 0) {
                                    paint.setColor(Color.argb(mcp.get(i).a, mcp.get(i).r, mcp.get(i).g, mcp.get(i).b));
                                    paint.setStrokeWidth(mcp.get(i).msw);
                                    mCanvas.drawLine(mcp.get(i).x, mcp.get(i).y, xi, yi, paint);
                                }
                                xi = mcp.get(i).x;
                                yi = mcp.get(i).y;
                            }
                            // mcpv holds the pairs from the both-mirrors case, joined the same way
                            // after mcp; xi and yi are overwritten here, and the next touch down
                            // sets them again.
                            for (int i = 0; i < mcpv.size(); i++) {
                                if (i > 0) {
                                    paint.setColor(Color.argb(mcpv.get(i).a, mcpv.get(i).r, mcpv.get(i).g, mcpv.get(i).b));
                                    paint.setStrokeWidth(mcpv.get(i).msw);
                                    mCanvas.drawLine(mcpv.get(i).x, mcpv.get(i).y, xi, yi, paint);
                                }
                                xi = mcpv.get(i).x;
                                yi = mcpv.get(i).y;
                            }
                        }

                        // Repaints the band, since mirrored and rotated copies can reach into it.
                        ponemenu(false);
                        image.invalidate();

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();

                        // Draws only when the previous point lies below 60*escalay, so band
                        // touches do not paint; xi and yi still follow the finger, so a drag out
                        // of the band starts painting once the last point is below that line.
                        if (yi > (60 * escalay)) {


                            difxi = xmax - xi;
                            difx = xmax - x;
                            difyi = ymax - yi;
                            dify = ymax - y;

                            // Width walk: each move adds a random step of 0 to 2 in the current
                            // direction, turning down at grosor and up at 1; e.g. with grosor 32
                            // the width climbs about 1 per move to 32, then falls back toward 1.
                            if (mefectotipo != 1) {

                                msw += (float) (Math.random() * 2) * dmsw;
                                if (msw > grosor) {
                                    msw = grosor;
                                    dmsw = -1;
                                } else {
                                    if (msw < 1) {
                                        msw = 1;
                                        dmsw = 1;
                                    }
                                }
                            }


                            // Effect 1 bypasses salidadibu: opaque black, the colour of a cleared
                            // canvas, at full width grosor, with the same mirror copies.
                            if (mefectotipo != 1) {

                                // Rotations accumulate on mCanvas: the first call draws unrotated,
                                // the next two each turn by 120 degrees plus deltarot, giving
                                // copies near 0, 120 and 240 degrees about the screen centre. The
                                // matrix must be reset afterwards or the next segment would start
                                // rotated.
                                if (mangular) {
                                    salidadibu(x, y, 0);

                                    salidadibu(x, y, 120);
                                    salidadibu(x, y, 120);
                                    mCanvas.setMatrix(null);

                                    // Angular+ adds copies near 30, 150 and 270 degrees the same
                                    // way, again resetting the matrix.
                                    if (mangularplus) {
                                        salidadibu(x, y, 30);
                                        salidadibu(x, y, 120);
                                        salidadibu(x, y, 120);
                                        mCanvas.setMatrix(null);
                                    }
                                } else {

                                    salidadibu(x, y, 0);


                                }
                            } else {
                                paint.setColor(Color.argb(255, 0, 0, 0));

                                paint.setStrokeWidth(grosor);
                                mCanvas.drawLine(xi, yi, x, y, paint);

                                if (mreflejoh) {
                                    mCanvas.drawLine(difxi, yi, difx, y, paint);
                                }
                                if (mreflejov) {
                                    mCanvas.drawLine(xi, difyi, x, dify, paint);
                                }
                                if ((mreflejov) && mreflejoh) {
                                    mCanvas.drawLine(difxi, difyi, difx, dify, paint);
                                }

                            }

                            image.invalidate();

                        }

                        xi = x;
                        yi = y;


                        break;
                    }
                }

                return true;
            }
        });
    }


    /**
     * Lists the two orientations; the pick calls setportrait or setlndscape.
     */
    public void mdialogori() {    // elige la orientación
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text99);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                if (whichButton == 0) {
                    setportrait();
                } else {
                    setlndscape();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Locks the screen to portrait and records 1 in myori.
     */
    public void setportrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        myori = 1;
    }

    public void setlndscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        myori = 2;
    }


    /**
     * Draws one segment from (xi, yi) to (xf, yf) with the current mirrors and effect. A positive
     * ang turns the canvas about the screen centre by ang + deltarot, and the turn stays on
     * mCanvas for the caller to chain or reset. Each call also advances the twister angle, drifts
     * the colour and, in fill mode, records points. Callers set difxi, difx, difyi and dify first,
     * as the mirror copies read them.
     */
    public void salidadibu(float xf, float yf, float ang) {

        // A zero angle leaves the matrix untouched, so the twister angle is not applied to that
        // copy.
        if (ang > 0) {
            mCanvas.rotate(ang + deltarot, xmax / 2, ymax / 2);
        }

        // Steps by 0.25 per call, reversing above +10 or below -10.
        if (mrotrot) {
            deltarot = deltarot + incrot;

            if (deltarot > 10) {
                incrot = -0.25f;
            } else {
                if (deltarot < -10) {
                    incrot = 0.25f;
                }
            }
        }

        paint.setStrokeWidth(msw);

        // The colour drifts on every segment and every rotated copy, so the copies of one move
        // differ slightly.
        cambiacolors();

        paint.setColor(Color.argb(ma, mr, mg, mb));

        float difxas = 0;
        float difyas = 0;


        if (mefectotipo == 3) {

            // The mask filter, shadow and transfer mode set here stay on paint for every later
            // line. They are cleared when an effect is chosen in mdialogefectos and in ponedef.
            // The outer blur uses an opaque colour, so ma has no effect here.
            paint.setMaskFilter(new BlurMaskFilter(msw, BlurMaskFilter.Blur.OUTER));


            paint.setColor(Color.rgb(mr, mg, mb));
        } else {
            if (mefectotipo == 5) {
                // Below API 29 an emboss filter lit from (1, 1, 1) with blur radius 5*escalax;
                // from 29 an inner blur of the stroke width takes its place.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    paint.setMaskFilter(new EmbossMaskFilter(new float[]{+1, +1, +1}, 0.5f, 4, 5.0f * escalax));
                } else {
                    paint.setMaskFilter(new BlurMaskFilter(msw, BlurMaskFilter.Blur.INNER));

                }
            } else {
                if (mefectotipo == 6) {
                    // Light grey shadow of radius msw, offset 10*escalax right and 5*escalay down.
                    paint.setShadowLayer(msw, 10 * escalax, 5 * escalay, Color.LTGRAY);
                } else {
                    if (mefectotipo == 7) {

                        // XOR and SRC_OUT combine the stroke with the pixels already there instead
                        // of painting over them; these transfer modes stay on paint like the
                        // filters above.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                    } else {
                        if (mefectotipo == 8) {

                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                        } else {
                            // Effects 2 and 4 first draw a faint extra line at one eighth of the
                            // alpha, shifted by random offsets of up to xmax/16*escalax and
                            // ymax/16*escalay either way; e.g. xmax 800 and escalax 1 allow up to
                            // 50 pixels. The end point takes the y offset on x and the x offset on
                            // y, so the line also tilts.
                            if ((mefectotipo == 2) || (mefectotipo == 4)) {

                                difxas = (float) ((xmax / 8) * escalax * (0.5 - Math.random()));
                                difyas = (float) ((ymax / 8) * escalay * (0.5 - Math.random()));

                                paintespef.setStrokeWidth(msw);
                                // Effect 4 rotates the channels to blue, red, green and doubles
                                // both offsets.
                                if (mefectotipo == 2) {
                                    paintespef.setColor(Color.argb(ma / 8, mr, mg, mb));
                                } else {
                                    paintespef.setColor(Color.argb(ma / 8, mb, mr, mg));
                                    difxas = 2 * difxas;
                                    difyas = 2 * difyas;
                                }

                                // The faint line gets the same mirror copies as the main line,
                                // with the offsets mirrored too.
                                mCanvas.drawLine(xi + difxas, yi + difyas, xf + difyas, yf + difxas, paintespef);

                                if (mreflejoh) {
                                    mCanvas.drawLine(difxi - difxas, yi + difyas, difx - difyas, yf + difxas, paintespef);
                                }
                                if (mreflejov) {
                                    mCanvas.drawLine(xi + difxas, difyi - difyas, xf + difyas, dify - difxas, paintespef);
                                }
                                if ((mreflejov) && mreflejoh) {
                                    mCanvas.drawLine(difxi - difxas, difyi - difyas, difx - difyas, dify - difxas, paintespef);
                                }
                            }
                        }
                    }
                }
            }

        }

        // In fill mode with the horizontal mirror, the stroke end and then the mirrored start
        // (difxi, yi) go to mcp, one each side of the axis; with both mirrors on, (xi, difyi) and
        // (difxi, difyi) go to mcpv.
        if ((mreflejoh) && mfill) {
            anademcp(xf, yf);
        }
        mCanvas.drawLine(xi, yi, xf, yf, paint);

        if (mreflejoh) {
            mCanvas.drawLine(difxi, yi, difx, yf, paint);
            if (mfill) {
                anademcp(difxi, yi);
            }
        }
        if (mreflejov) {
            mCanvas.drawLine(xi, difyi, xf, dify, paint);
        }
        if ((mreflejov) && mreflejoh) {
            mCanvas.drawLine(difxi, difyi, difx, dify, paint);

            if (mfill) {
                anademcpv(xi, difyi);
                anademcpv(difxi, difyi);
            }
        }


    }


    /**
     * Records a fill point with the current width and a dimmer stroke colour: half the alpha and
     * two thirds of each channel in integer division, e.g. ma 200 and mr 255 give 100 and 170.
     */
    public void anademcp(float xt, float yt) {

        mcpost mc = new mcpost();
        mc.x = xt;
        mc.y = yt;

        mc.a = ma / 2;
        mc.r = (mr * 2) / 3;
        mc.g = (mg * 2) / 3;
        mc.b = (mb * 2) / 3;
        mc.msw = msw;

        mcp.add(mc);

    }

    /**
     * Same as anademcp but appends to mcpv.
     */
    public void anademcpv(float xt, float yt) {

        mcpostv mc = new mcpostv();
        mc.x = xt;
        mc.y = yt;

        mc.a = ma / 2;
        mc.r = (mr * 2) / 3;
        mc.g = (mg * 2) / 3;
        mc.b = (mb * 2) / 3;
        mc.msw = msw;

        mcpv.add(mc);

    }


    /**
     * Opens the main menu built from the select_menu array; the picked position selects the
     * action, so the switch below must follow the array's order. The dialog is made translucent
     * and shifted toward the upper right.
     */
    public void mymenustart0() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setItems(R.array.select_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        mdialogreflejos();

                        break;
                    case 1:
                        dialoggrosor();

                        break;
                    case 2:
                        dialogtrans();

                        break;

                    case 3:
                        dialogcolor();

                        break;
                    case 4:
                        mdialogefectos();

                        break;
                    // Toggles fill, then forces it off unless the horizontal mirror is on and
                    // Angular is off, since the hatch is built from mirror pairs; e.g. with
                    // Angular on, picking fill leaves it off.
                    case 5:
                        if (mfill) {
                            mfill = false;
                        } else {
                            mfill = true;
                        }
                        if ((mreflejoh == false) || mangular) {
                            mfill = false;
                        }
                        ponemenu(false);
                        image.invalidate();
                        break;
                    case 6:
                        mstatus();

                        break;
                    case 7:
                        mdialogsave();


                        break;
                    case 8:
                        mopen();

                        break;
                    // In landscape the band is blacked out before the other activity starts, and
                    // onResume repaints it on return. A failure to start is ignored.
                    case 9:
                        if (xmax > ymax) {
                            paintc.setColor(Color.BLACK);
                            mCanvas.drawRect(0, 0, xmax, 50 * escalay, paintc);
                            paintc.setColor(colorc);
                        }
                        Intent i = new Intent(getBaseContext(), MyopenglActivity.class);

                        try {
                            startActivity(i);

                        } catch (Exception e) {

                        }
                        break;
                    case 10:
                        ayuda();
                        break;
                    case 11:
                        about();
                        break;
                    case 12:
                        finish();
                        break;
                    case 13:
                        mdialogori();
                        break;

                }

            }
        });


        AlertDialog dialog = builder.create();

        // Copies the window's current attributes so only width, height, offset and alpha change:
        // width is half the screen, or three quarters on a small screen.
        WindowManager.LayoutParams m = new WindowManager.LayoutParams();
        m.copyFrom(dialog.getWindow().getAttributes());

        if (espeque) {
            m.width = (int) (xmax * 3 / 4);
        } else {
            m.width = (int) (xmax / 2);
        }
        m.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Offsets of half the width and minus half the height push the dialog right and up from
        // where its gravity places it.
        m.x = (int) (xmax / 2);
        m.y = -1 * ((int) (ymax / 2));
        m.alpha = 0.7f;

        dialog.show();
        dialog.getWindow().setAttributes(m);


    }


    /**
     * Single-choice list preselected with the current effect; each pick applies at once and clears
     * the mask filter, shadow and transfer mode left by the previous effect. The pick's index
     * becomes mefectotipo directly, so the select_effect array must follow the numbering used in
     * salidadibu.
     */
    public void mdialogefectos() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text062);

        builder.setSingleChoiceItems(R.array.select_effect, mefectotipo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mefectotipo = which;
                paint.setMaskFilter(null);
                paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                paint.setXfermode(null);

                ponemenu(false);
                image.invalidate();
            }
        });
        // OK only closes; the effect was already applied on the pick.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Saved settings text read from mstatus.txt in onCreate; null when it could not be read.
     */
    String msentrada = "";

    /**
     * Parses the settings onPause writes: fields ended by ';' in the order horizontal mirror,
     * vertical mirror, Angular, width, transparency, red, green and blue caps, effect, fill,
     * Angular+, e.g. "true;false;true;32;100;255;255;255;3;false;true;". A boolean field is true
     * unless it reads exactly false; a number that does not parse gets its default and a numbered
     * error toast. With no text it calls inicolors, the only place the random start colour is
     * drawn.
     */
    public void convierte() {
        if (msentrada == null) {
            inicolors();
            return;
        }

        String s1a, s2a, s3a, s4a, s5a, s6a, s7a, s8a, s9a, s10a;
        int sn1, sn2, sn3, sn4, sn5, sn6, sn7, sn8, sn9, sn10, sn11, sn12;
        sn1 = 0;
        // Positions of the first eleven separators; indexOf gives -1 when one is absent.
        sn2 = msentrada.indexOf(';', sn1);
        sn3 = msentrada.indexOf(';', sn2 + 1);
        sn4 = msentrada.indexOf(';', sn3 + 1);
        sn5 = msentrada.indexOf(';', sn4 + 1);
        sn6 = msentrada.indexOf(';', sn5 + 1);
        sn7 = msentrada.indexOf(';', sn6 + 1);
        sn8 = msentrada.indexOf(';', sn7 + 1);
        sn9 = msentrada.indexOf(';', sn8 + 1);
        sn10 = msentrada.indexOf(';', sn9 + 1);
        sn11 = msentrada.indexOf(';', sn10 + 1);
        sn12 = msentrada.indexOf(';', sn11 + 1);

        // Each field runs from one past the previous separator up to the next one.
        s1a = msentrada.substring(sn1, sn2);
        sn1 = sn2 + 1;
        s2a = msentrada.substring(sn1, sn3);
        sn1 = sn3 + 1;
        s3a = msentrada.substring(sn1, sn4);
        sn1 = sn4 + 1;
        s4a = msentrada.substring(sn1, sn5);
        sn1 = sn5 + 1;
        s5a = msentrada.substring(sn1, sn6);
        sn1 = sn6 + 1;
        s6a = msentrada.substring(sn1, sn7);
        sn1 = sn7 + 1;
        s7a = msentrada.substring(sn1, sn8);
        sn1 = sn8 + 1;
        s8a = msentrada.substring(sn1, sn9);
        sn1 = sn9 + 1;
        s9a = msentrada.substring(sn1, sn10);
        sn1 = sn10 + 1;
        s10a = msentrada.substring(sn1, sn11);


        if (s1a.equals("false")) {
            mreflejoh = false;
        } else {
            mreflejoh = true;
        }

        if (s2a.equals("false")) {
            mreflejov = false;
        } else {
            mreflejov = true;
        }

        if (s3a.equals("false")) {
            mangular = false;
        } else {
            mangular = true;
        }


        // Numbers are taken as they are, without range checks; a width that fails to parse falls
        // back to 24*escalax.
        try {
            grosor = Integer.parseInt(s4a);
        } catch (Exception e) {
            grosor = (int) (24 * escalax);
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, "error 1", duration);
            toast.show();
        }
        try {
            transparencia = Integer.parseInt(s5a);
        } catch (Exception e) {
            transparencia = 100;
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, "error 2", duration);
            toast.show();
        }
        try {
            rmax = Integer.parseInt(s6a);
        } catch (Exception e) {
            rmax = 255;
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, "error 3", duration);
            toast.show();
        }
        try {
            gmax = Integer.parseInt(s7a);
        } catch (Exception e) {
            gmax = 255;
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, "error 4", duration);
            toast.show();
        }
        try {
            bmax = Integer.parseInt(s8a);
        } catch (Exception e) {
            bmax = 255;
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, "error 5", duration);
            toast.show();
        }

        try {
            mefectotipo = Integer.parseInt(s9a);
        } catch (Exception e) {
            mefectotipo = 0;
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, "error 6", duration);
            toast.show();
        }
        if (s10a.equals("false")) {
            mfill = false;
        } else {
            mfill = true;
        }
        // The Angular+ field is read only when its separator exists, so text without it keeps
        // mangularplus at its initial false.
        if (sn12 > 0) {
            if (msentrada.substring(sn11 + 1, sn12).equals("false")) {
                mangularplus = false;
            } else {
                mangularplus = true;
            }
        }


    }

    /**
     * Writes the settings each time the activity pauses, in the format convierte reads, with the
     * width truncated to an integer. The current colour and the twister flag are not stored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String s1;
        String s2;
        String s3;
        String s4;
        String s5;
        String s6;
        String s7;
        String s8;
        String s9;
        String s10;
        String s11;
        s1 = mreflejoh + ";";
        s2 = mreflejov + ";";
        s3 = mangular + ";";

        s4 = ((int) grosor) + ";";
        s5 = transparencia + ";";
        s6 = rmax + ";";
        s7 = gmax + ";";
        s8 = bmax + ";";
        s9 = mefectotipo + ";";
        s10 = mfill + ";";
        s11 = mangularplus + ";";

        String mentrada = s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + s10 + s11;

        saveFile(getApplicationContext(), mentrada, "mstatus.txt");

    }

    /**
     * Shows the settings as text; the positive button resets everything through ponedef, Cancel
     * does nothing. Effect names follow the same numbering as ponemenu, with text065 for 0 and any
     * other value.
     */
    public void mstatus() {
        String s1 = "off";
        if (mreflejoh) {
            s1 = "on";
        }
        String s2 = "off";
        if (mreflejov) {
            s2 = "on";
        }
        String s3 = "off";
        if (mangular) {
            s3 = "on";
        }
        String s6 = "off";
        if (mangularplus) {
            s6 = "on";
        }
        String stwister = "off";
        if (mrotrot) {
            stwister = "on";
        }
        String s4 = "" + grosor;
        String s5 = "" + transparencia;
        String s9;
        s9 = getString(R.string.text065);
        if (mefectotipo == 1) {
            s9 = getString(R.string.text07);
        } else {
            if (mefectotipo == 3) {
                s9 = getString(R.string.text061);
            } else {
                if (mefectotipo == 2) {
                    s9 = getString(R.string.text06);
                } else {
                    if (mefectotipo == 4) {
                        s9 = getString(R.string.text063);
                    } else {

                        if (mefectotipo == 5) {
                            s9 = getString(R.string.text0631);
                        } else {
                            if (mefectotipo == 6) {
                                s9 = getString(R.string.text0632);
                            } else {
                                if (mefectotipo == 7) {
                                    s9 = getString(R.string.text0633);
                                } else {
                                    if (mefectotipo == 8) {
                                        s9 = getString(R.string.text0634);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String s7 = "off";
        if (mfill) {
            s7 = "on";
        }

        String s8 = getString(R.string.text02);

        // Width and transparency show as stored, the width in float form, e.g. 32.0.
        String mentrada = s8 + ":" + "\nHorizontal " + s1 + "\nVertical " + s2 + "\nAngular " + s3 + "\nAngular+ " + s6 + "\n" + getString(R.string.texttwister) + " " + stwister + "\n\n" +

                getString(R.string.text03) + " : " + s4 + "\n" + getString(R.string.text04) + " : " + s5 + "\n" + getString(R.string.text05) + "   " + rmax + "  " + gmax + "  " + bmax + "\n" + getString(R.string.text062) + "   " + s9 + "\n" + getString(R.string.text064) + "   " + s7;

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(mentrada)
                .setPositiveButton(getString(R.string.text077), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ponedef();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                })
                .show();
    }

    /**
     * Resets settings to the defaults and redraws the menu band, so the effect label shows the
     * default effect.
     */
    public void ponedef() {
        // poner los valores por defecto:
        mreflejoh = true;
        // Unlike the field initialisers, the vertical mirror and Angular+ default to on here.
        mreflejov = true;
        mangular = true;
        mangularplus = true;
        mrotrot = false;

        // The width default scales with the screen: 24*escalax, e.g. 32 for escalax 1.35.
        grosor = (int) (24 * escalax);
        transparencia = 100;
        rmax = 255;
        gmax = 255;
        bmax = 255;
        mefectotipo = 3;
        mfill = false;
        // Clears the persistent paint settings of the old effect, as a pick in mdialogefectos
        // does.
        paint.setMaskFilter(null);
        paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        paint.setXfermode(null);
        ponemenu(false);
        image.invalidate();
    }


    /**
     * Shows the help text with a single button that only closes.
     */
    public void ayuda() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(msayuda)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                })
                .show();
    }


    /**
     * Multi-choice of the five drawing modes, checked from the current flags. Each tick changes
     * the flags at once, so Cancel does not undo them; OK only repaints the band. Angular+ and the
     * twister turn on only while Angular is already on; turning Angular on or the horizontal
     * mirror off clears fill, and turning Angular off also clears Angular+.
     */
    public void mdialogreflejos() {
        // The last label is replaced by the localised twister text.
        CharSequence[] menu = {"Horizontal", "Vertical", "Angular", "Angular+", "Rotrot"};
        menu[4] = getString(R.string.texttwister);

        boolean[] checReflejos =//este boleano se encarga
                // de llevar el control de que selecciono
                // y que no.
                {mreflejoh, mreflejov, mangular, mangularplus, mrotrot};


        AlertDialog dialogodechek = new AlertDialog.Builder(this)
                .setTitle(R.string.text02)

                .setMultiChoiceItems(menu, checReflejos,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int cual, boolean isChecked) {


                                if (isChecked) {//si el usurio la marco// entra a esta condición
                                    if (cual == 0) {
                                        mreflejoh = true;
                                    } else {

                                        if (cual == 1) {
                                            mreflejov = true;
                                        } else {
                                            if (cual == 2) {
                                                mangular = true;
                                                mfill = false;
                                            } else {
                                                if ((cual == 3) && mangular) {
                                                    mangularplus = true;
                                                } else {
                                                    if ((cual == 4) && mangular) {
                                                        mrotrot = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {// desmarcó el chekitem
                                    if (cual == 0) {
                                        mreflejoh = false;
                                        mfill = false;
                                    } else {

                                        if (cual == 1) {
                                            mreflejov = false;
                                        } else {
                                            if (cual == 2) {
                                                mangular = false;
                                                mangularplus = false;
                                            } else {
                                                if (cual == 3) {
                                                    mangularplus = false;
                                                } else {
                                                    if (cual == 4) {
                                                        mrotrot = false;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                            }
                        })


                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        ponemenu(false);
                        image.invalidate();
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {


                    }
                })

                .create();


        dialogodechek.show();


    }


    /**
     * Asks for the transparency percentage, truncates it and clamps it to 10..100, e.g. 150 gives
     * 100 and 5 gives 10; text that does not parse leaves the value as it was. cambiacolors then
     * caps the alpha at transparencia*255/100.
     */
    public void dialogtrans() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.text04);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + transparencia);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    transparencia = (int) Float.parseFloat(input.getText().toString());

                    if (transparencia > 100) {
                        transparencia = 100;
                    } else {
                        if (transparencia < 10) {
                            transparencia = 10;
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }

                });
        alert.show();

    }

    /**
     * Asks for the maximum stroke width; the value is truncated and raised to at least 1, with no
     * upper limit, and text that does not parse leaves grosor as it was.
     */
    public void dialoggrosor() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.text03);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("" + grosor);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    grosor = (int) Float.parseFloat(input.getText().toString());

                    if (grosor < 1) grosor = 1;

                } catch (Exception ex) {

                }


            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }

                });

        alert.show();

    }


    /**
     * Asks for the three channel caps, each clamped to at most 255. They are parsed one after
     * another in one try block, so if green fails to parse, the new red is already stored while
     * green and blue keep their old values and cambiacolors is skipped.
     */
    public void dialogcolor() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.text05);

        LinearLayout mmlm = new LinearLayout(getApplicationContext());

        mmlm.setOrientation(LinearLayout.VERTICAL);

        final EditText mred = new EditText(this);
        mred.setText("" + rmax);
        mred.setInputType(InputType.TYPE_CLASS_NUMBER);
        mmlm.addView(mred);

        final EditText mgreen = new EditText(this);
        mgreen.setText("" + gmax);
        mgreen.setInputType(InputType.TYPE_CLASS_NUMBER);
        mmlm.addView(mgreen);

        final EditText mblue = new EditText(this);
        mblue.setText("" + bmax);
        mblue.setInputType(InputType.TYPE_CLASS_NUMBER);
        mmlm.addView(mblue);

        alert.setView(mmlm);


        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    rmax = (int) Float.parseFloat(mred.getText().toString());
                    if (rmax > 255) {
                        rmax = 255;
                    }

                    gmax = (int) Float.parseFloat(mgreen.getText().toString());
                    if (gmax > 255) {
                        gmax = 255;
                    }

                    bmax = (int) Float.parseFloat(mblue.getText().toString());
                    if (bmax > 255) {
                        bmax = 255;
                    }
                    // Any channel now above its new cap is reset below it at once.
                    cambiacolors();

                } catch (Exception ex) {

                }


            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }

                });

        alert.show();

    }

    /**
     * Shows mversion with a single closing button.
     */
    public void about() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(mversion)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                })
                .show();
    }


    /**
     * Draws the menu icon at the top right: four horizontal bars 8*escalax apart, each darker than
     * the last (grey 150, 134, 118, 102), the first 28*escalax long and the others 8*escalax
     * shorter, centred under it.
     */
    public void pintabotonmenu(Canvas canvas) {
        int j;
        paintdr.setColor(Color.argb(100, 50, 50, 50));

        rrr.left = xmax - 43 * escalax;
        rrr.right = rrr.left + 34 * escalax;
        rrr.top = 10 * escalax;
        rrr.bottom = rrr.top + 34 * escalax;
        j = 150;
        paintdr.setStrokeWidth(3 * escalax);
        float dispx = 0;
        for (int i = 0; i < 4; i++) {
            paintdr.setColor(Color.rgb(j, j, j));
            canvas.drawLine(xmax - (40 * escalax) + dispx, (16 + (8 * i)) * escalax, xmax - (40 * escalax) + (28 * escalax) - dispx, (16 + (8 * i)) * escalax, paintdr);
            dispx = 4 * escalax;
            j = j - 16;
        }
    }


    /**
     * Redraws the band at the top of the picture: with lim true the whole canvas is first painted
     * black, which clears the picture; with false only the top 50*escalay is blacked out. It then
     * draws the current effect's name at the left (none for effect 0), the restore area, the
     * centred clear area and the menu icon. It draws into bMap, so the view shows it after an
     * invalidate.
     */
    public void ponemenu(boolean lim) {
        if (lim) {
            mCanvas.drawColor(Color.BLACK);
        } else {
            paintc.setColor(Color.BLACK);
            mCanvas.drawRect(0, 0, xmax, 50 * escalay, paintc);
            paintc.setColor(colorc);
        }


        if (mefectotipo == 1) {
            paintc.setColor(Color.rgb(50, 50, 100));
            mCanvas.drawText(getString(R.string.text07), xmax / 20, 30 * escalay, paintc);
            paintc.setColor(colorc);
        } else {
            if (mefectotipo == 3) {
                paintc.setColor(Color.rgb(50, 50, 100));
                mCanvas.drawText(getString(R.string.text061), xmax / 20, 30 * escalay, paintc);
                paintc.setColor(colorc);
            } else {
                if (mefectotipo == 2) {
                    paintc.setColor(Color.rgb(50, 50, 100));
                    mCanvas.drawText(getString(R.string.text06), xmax / 20, 30 * escalay, paintc);
                    paintc.setColor(colorc);
                } else {
                    if (mefectotipo == 4) {
                        paintc.setColor(Color.rgb(50, 50, 100));
                        mCanvas.drawText(getString(R.string.text063), xmax / 20, 30 * escalay, paintc);
                        paintc.setColor(colorc);
                    } else {
                        if (mefectotipo == 5) {
                            paintc.setColor(Color.rgb(50, 50, 100));
                            mCanvas.drawText(getString(R.string.text0631), xmax / 20, 30 * escalay, paintc);
                            paintc.setColor(colorc);
                        } else {
                            if (mefectotipo == 6) {
                                paintc.setColor(Color.rgb(50, 50, 100));
                                mCanvas.drawText(getString(R.string.text0632), xmax / 20, 30 * escalay, paintc);
                                paintc.setColor(colorc);
                            } else {
                                if (mefectotipo == 7) {
                                    paintc.setColor(Color.rgb(50, 50, 100));
                                    mCanvas.drawText(getString(R.string.text0633), xmax / 20, 30 * escalay, paintc);
                                    paintc.setColor(colorc);
                                } else {
                                    if (mefectotipo == 8) {
                                        paintc.setColor(Color.rgb(50, 50, 100));
                                        mCanvas.drawText(getString(R.string.text0634), xmax / 20, 30 * escalay, paintc);
                                        paintc.setColor(colorc);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Rounded rectangles use corner radii of 8*escalax by 8*escalay; labels sit on a baseline
        // at 30*escalay.
        paintc.setColor(Color.rgb(80, 50, 80));
        mCanvas.drawRoundRect(rback, 8 * escalax, 8 * escalay, paintc);
        paintc.setColor(colorc);
        mCanvas.drawText(mback, (xmax / 2) + (xmax / 5), 30 * escalay, paintc);

        paintc.setColor(Color.rgb(80, 50, 80));
        mCanvas.drawRoundRect(m_rborra, 8 * escalax, 8 * escalay, paintc);
        paintc.setColor(colorc);

        mCanvas.drawText(mver, (xmax - paintc.measureText(mver)) / 2, 30 * escalay, paintc);

        pintabotonmenu(mCanvas);
    }


    /**
     * Default caps and a random start colour: alpha 155 to 254 and each channel 0 to 209.
     */
    public void inicolors() {

        grosor = (int) (24 * escalax);
        transparencia = 100;
        rmax = 255;
        gmax = 255;
        bmax = 255;

        ma = (int) (Math.random() * 100) + 155;
        mr = (int) (Math.random() * 210);
        mg = (int) (Math.random() * 210);
        mb = (int) (Math.random() * 210);
    }


    /**
     * Drifts the colour upward by a small random step per call: alpha 0 to 7, red 0 or 1, green 0
     * to 3, blue 0 to 5. A component that passes its cap restarts lower: alpha at a random value
     * below transparencia itself, e.g. 0 to 39 for 40 percent, whose cap is 102; a channel below
     * three quarters of its cap, e.g. 0 to 191 for 255.
     */
    public void cambiacolors() {
        ma = ma + (int) (Math.random() * 8);
        if (ma > ((transparencia * 255) / 100)) {
            ma = (int) (Math.random() * transparencia);
        }

        mr = mr + (int) (Math.random() * 2);
        if (mr > rmax) {
            mr = (int) (Math.random() * rmax * 3 / 4);
        }

        mg = mg + (int) (Math.random() * 4);
        if (mg > gmax) {
            mg = (int) (Math.random() * gmax * 3 / 4);
        }

        mb = mb + (int) (Math.random() * 6);
        if (mb > bmax) {
            mb = (int) (Math.random() * bmax * 3 / 4);
        }
    }


// guardar

    public String nombrefichero() {
        // Builds a name from the local time as year, month, day, hour, minute and second, each
        // after the year padded to two digits, e.g. month 3 as 03, then .jpg or .png by msavecual.
        // With a four-digit year the name has 14 digits and sorts by time.
        String smyfecha;
        Calendar c = Calendar.getInstance();
        String mextension = ".jpg";
        if (msavecual == 2) {
            mextension = ".png";
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        String s2, mgu;
        mgu = "";
        if (month < 10) {
            mgu = mgu + "0";
        }
        s2 = "";
        if (day < 10) {
            s2 = "0";
        }
        String s3 = "";
        if (hour < 10) {
            s3 = "0";
        }
        String s4 = "";
        if (minute < 10) {
            s4 = "0";
        }
        String s5 = "";
        if (second < 10) {
            s5 = "0";
        }


        smyfecha = year + mgu + month + s2 + day + s3 + hour + s4 + minute + s5 + second + mextension;

        return smyfecha;
    }


    /**
     * Offers the three save kinds, preselecting the last one. On OK, kinds 1 and 2 black out the
     * band first, so the saved picture shows black there instead of the labels, while kind 0 keeps
     * them; after msave the band is drawn again. A failed save only prints its stack trace.
     */
    public void mdialogsave() {
        CharSequence[] mscuals = {"Image + info", "Image only", "Image png"};
        mscuals[0] = getString(R.string.menusave1);
        mscuals[1] = getString(R.string.menusave2);
        mscuals[2] = getString(R.string.menusave21);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.menusave3));
        builder.setSingleChoiceItems(mscuals, msavecual,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int posicion) {
                        msavecual = posicion;
                    }
                });
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (msavecual > 0) {
                            mCanvas.drawRect(0, 0, xmax, 50 * escalay, paintborra);
                            image.invalidate();
                        }

                        try {
                            msave();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ponemenu(false);

                    }
                }
        );
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Writes bMap as JPEG, or PNG for kind 2, into the shared Pictures collection under the name
     * from nombrefichero. From API 29 it inserts a MediaStore record and streams into it; below
     * that it writes a file in the public Pictures directory and asks the media scanner to index
     * it. Write failures reach mdialogsave as IOException after the partial record or file is
     * removed.
     */
    public void msave() throws IOException {

        if (bMap == null) return;


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            OutputStream fos = null;
            String mpath;
            if (msavecual != 2) {
                mpath = Environment.DIRECTORY_PICTURES;
            } else {
                mpath = Environment.DIRECTORY_PICTURES;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, nombrefichero());
            if (msavecual != 2) {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            } else {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            }
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, mpath);
            ContentResolver resolver = mContext.getContentResolver();
            Uri imageUri = null;
            try {
                // A null Uri or stream is turned into an IOException so the catch below deletes
                // the half-made record.
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                if (imageUri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }
                fos = resolver.openOutputStream(imageUri);
                if (fos == null) {
                    throw new IOException("Failed to get output stream.");
                }
                if (msavecual != 2) {
                    // JPEG at quality 95; PNG is lossless, so its quality argument has no effect.
                    if (!bMap.compress(Bitmap.CompressFormat.JPEG, 95, fos)) {
                        throw new IOException("Failed to save bitmap.");
                    }
                } else {
                    if (!bMap.compress(Bitmap.CompressFormat.PNG, 95, fos)) {
                        throw new IOException("Failed to save bitmap.");
                    }
                }
            } catch (IOException e) {
                if (imageUri != null) {
                    resolver.delete(imageUri, null, null);
                }
                throw e;
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, getString(R.string.mscreen), duration);
            toast.show();

        } else {   // SDK 28 para abajo --- inicio

            // Without mounted external storage, or when the folder cannot be made or the file
            // opened, it returns without writing or a message.
            String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return;
            }

            File folder;
            if (msavecual != 2) {
                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    return;
                }
            }
            File f01 = new File(folder, nombrefichero());
            // The path is kept in guarda with flagguarda set before writing.
            guarda = f01.toString();
            flagguarda = true;
            FileOutputStream outputStream = null;

            try {
                folder.mkdirs();
                outputStream = new FileOutputStream(f01.toString());

            } catch (IOException e) {
                return;
            }
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            boolean mescrito;

            if (msavecual != 2) {
                // Quality 80 on this path.
                mescrito = bMap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            } else {
                mescrito = bMap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            }


            // A failed flush or close also counts as a failed write, since the file may be
            // incomplete.
            try {
                bos.flush();
            } catch (IOException e) {
                mescrito = false;
            }
            try {
                bos.close();
            } catch (IOException e) {
                mescrito = false;
            }
            // A file that was not written whole is removed, and no message is shown.
            if (!mescrito) {
                f01.delete();
                throw new IOException("Failed to save bitmap.");
            }
            Context context = getApplicationContext();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, f01.toString(), duration);
            toast.show();


            // Indexes the new file so it shows in galleries; the callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{f01.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        }   // SDK 28 para abajo -------------- fin
    }


    /**
     * Asks the system for any image; the result arrives in onActivityResult under code 1002.
     */
    public void mopen() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1002);
    }

    /**
     * Decodes the picked image and draws it over the picture, scaled to the screen width and
     * centred vertically; e.g. 2000 by 1500 on a 1000-pixel-wide screen is halved to 1000 by 750
     * and placed from ymax/2 - 375. The decoded bitmap is recycled at once, so bm is non-null only
     * just after a successful pick, and a failed decode leaves the picture unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();

                // Frees any earlier image before decoding the new one.
                if (bm != null) {
                    bm.recycle();
                    bm = null;
                }
                try {
                    bm = getBitmapFromUri(uri);
                } catch (Exception e) {
                    if (bm != null) {
                        bm.recycle();
                    }
                    bm = null;
                    e.printStackTrace();
                }
                if (bm != null) {
                    bmratio = (float) (bm.getHeight()) / (bm.getWidth());
                }

            }
        }


        if (bm != null) {

            // mrelacion is image pixels per screen pixel across; dividing the height by it keeps
            // the aspect ratio.
            float mrelacion = (bm.getWidth()) / xmax;
            float mysize = (bm.getHeight()) / mrelacion;

            rarre.left = 0;
            rarre.right = xmax;
            rarre.top = (ymax / 2) - (mysize / 2);
            rarre.bottom = (ymax / 2) + (mysize / 2);

            mCanvas.drawBitmap(bm, null, rarre, null);
            // The image may cover the band, so the band is drawn again on top.
            ponemenu(false);
            image.invalidate();

            bm.recycle();
            bm = null;
        }
    }


    /**
     * Opens the content for reading through the resolver, decodes it from the file descriptor and
     * closes the descriptor; BitmapFactory returns null for data it cannot decode, and opening can
     * throw FileNotFoundException.
     */
    private Bitmap getBitmapFromUri(Uri uri)
            throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }


    /**
     * Clears myori and, in landscape, repaints the band that menu item 9 blacked out before
     * starting the other activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myori = 0;
        if (xmax > ymax) {
            ponemenu(false);
        }
    }


    /**
     * Serialises the text as one Java String object into Mfichero in the app-specific external
     * files directory, replacing the file; returns true once the write call succeeds, and errors
     * are swallowed, giving false.
     */
    public boolean saveFile(Context context, String mtexto, String Mfichero) {

        FileOutputStream fileOutputStream = null;
        File file;
        boolean mflag = false;
        ObjectOutputStream oos = null;

        if (isExternalStorageAvailable()) {
            isExternalStorageReadOnly();
        }

        // readFile reads from this same directory and name.
        file = new File(context.getExternalFilesDir(null), Mfichero);
        try {
            fileOutputStream = new FileOutputStream(file);
            oos = new ObjectOutputStream(fileOutputStream);
            oos.writeObject(mtexto);
            mflag = true;

        } catch (IOException e) {

        } catch (Exception e) {

        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
            }
        }
        return mflag;
    }


    /**
     * Reads back the String written by saveFile, or returns null when storage is not mounted
     * writable, the file is missing, or its content is not a serialised String; only the storage
     * case shows a toast.
     */
    public static String readFile(Context context, String Mfichero) {

        FileInputStream fileInputStream = null;

        File myFile;
        ObjectInputStream ois = null;
        String mresultado = null;


        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {

            try {
                myFile = new File(context.getExternalFilesDir(null), Mfichero);
                fileInputStream = new FileInputStream(myFile);
                // Only java.lang.String may be resolved and proxy classes are refused, so objects
                // of other classes fail with InvalidClassException, caught below with the result
                // left null.
                ois = new ObjectInputStream(fileInputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException("Unexpected class", desc.getName());
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class");
                    }
                };
                Object obj = ois.readObject();
                mresultado = obj.toString();
            } catch (Exception e) {
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                }

            }
        } else {
            Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_LONG).show();
            mresultado = null;
        }
        return mresultado;
    }

    /**
     * True only for the mounted read-only state.
     */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * True only when storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

}
