/*
 * Pans and pinch-zooms an ImageView's drawable through a matrix. Once the view is laid out, or a
 * new image is set, init() and initImgPos() fit the image to the view width and center it. Touch
 * events then edit the working matrix, starting from savedMatrix, which holds the matrix as it was
 * when the gesture began. Every change passes through matrixTuning, which clamps scale and
 * translation and copies the result into savedMatrix2, the matrix actually shown. Taps that never
 * move are passed on as clicks.
 */
package com.fentevia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ZoomImageView extends ImageView {
    /**
     * Gesture modes: DRAG is set by one finger going down, and ZOOM is set once a second finger is
     * more than 10 px from the first.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;
    /**
     * Set when any move event reports a position different from the last down event; it suppresses
     * the click on release.
     */
    private boolean isMove = false;
    private float fposX = 0;
    private float fposY = 0;

    // pan 관련 함수
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; each pinch move divides the current spacing
     * by it to get the scale.
     */
    private float oldDist = 1f;
    private boolean isInit = false;
    /**
     * Lower scale bound; initImgPos resets it to half the fit-to-width scale, so fully zoomed out
     * is half the fitted size.
     */
    private float MIN_SIZE = .5f;
    private float MAX_SIZE = 5f;

    private Matrix matrix;
    private Matrix savedMatrix;
    /**
     * The last matrix accepted by matrixTuning; it is both the displayed matrix and the fallback
     * when a scale goes past MAX_SIZE.
     */
    private Matrix savedMatrix2;
    private Drawable drawable;

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs, 0);
    }

    public ZoomImageView(Context context) {
        this(context, null);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setScaleType(ImageView.ScaleType.MATRIX);
        matrix = new Matrix();
        savedMatrix = new Matrix();
        savedMatrix2 = new Matrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Refreshes the drawable before layout, and the isInit guard lets only the first layout
        // run the fitting, because the view size is known only after layout.
        drawable = getDrawable();
        super.onLayout(changed, left, top, right, bottom);
        if(!isInit) {
            isInit = true;
            init();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Clears isInit and re-runs the fitting after a 30 ms delay, not inline.
        isInit = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 30);
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
        drawable = getDrawable();
        isInit = false;
        init();
    }

    protected void init() {
        drawable = getDrawable();
        initImgPos();
        setImageMatrix(matrix);
    }

    /**
     * 뷰가 처음 로딩 되었을 때 이미지 뷰를 가운데 정렬해주고 이미지와 뷰가 일정 배율을 유지할 수 있도록 설정
     */
    public void initImgPos() {
        // Starts from the current matrix so that any entries not overwritten below keep their
        // values.
        float[] values = new float[9];
        matrix.getValues(values);
        int nWidth = getWidth();    // 뷰 Width
        int nHeight = getHeight();  // 뷰 Height

        // With no drawable there is nothing to size, so the matrix is left unchanged.
        if(drawable == null) {
            return;
        }

        int nDrawableWidth = drawable.getIntrinsicWidth();
        int nDrawableHeight = drawable.getIntrinsicHeight();

        // 초기 배율값 계산
        float nRatioW = (float)nDrawableWidth;
        float nRatioH =(float)nDrawableHeight;
        float nAfterRatioW = values[Matrix.MSCALE_X];
        float nAfterRatioH = values[Matrix.MSCALE_Y];

        // 이미지가 화면보다 클경우 벗어나는 부분을 포함해 화면에 꽉 차게 조정
        if(nDrawableWidth > nWidth || nDrawableHeight > nHeight) {
            nAfterRatioW = Math.max(nWidth / nRatioW,  nHeight / nRatioH);
            nAfterRatioH = nAfterRatioW;
            values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = nAfterRatioW;
        }

        // 전체화면에 차도록 배율 적용
        nAfterRatioW = nAfterRatioH = (float)nWidth / nRatioW;

        // 배율이 적용된 이미지
        int nApplyDrawableWidth = (int)(nRatioW * nAfterRatioW);
        int nApplyDrawableHeight = (int)(nRatioH * nAfterRatioH);

        // 가운데 정렬을 위한 좌표계산
        float nDeltaX = (float)nWidth / 2 - (float) nApplyDrawableWidth / 2;
        float nDeltaY = (float)nHeight / 2 - (float) nApplyDrawableHeight / 2;

        // 지정한 배율과 위치를 적용
        values[Matrix.MSCALE_X] = nAfterRatioW;
        values[Matrix.MSCALE_Y] = nAfterRatioH;
        values[Matrix.MTRANS_X] = nDeltaX;
        values[Matrix.MTRANS_Y] = nDeltaY;

        matrix.setValues(values);
        this.setImageMatrix(matrix);

        MIN_SIZE = nAfterRatioW / 2f;
        // Runs the clamping at once, so savedMatrix2 holds a valid matrix before the first touch.
        matrixTuning(matrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                isMove = false;
                fposX = event.getX();
                fposY = event.getY();

                // Keeps the matrix from the start of the gesture; each move rebuilds from it, so
                // offsets are measured from the down point and do not pile up.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (fposX != event.getX() || fposY != event.getY()) {
                    isMove = true;
                }

                if(mode == DRAG) {
                    // Applies the full offset since the down event, e.g. down at (100,100) and now
                    // at (160,90) gives a shift of (60,-10).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                    matrixTuning(matrix);
                    this.setImageMatrix(savedMatrix2);
                    return true;
                } else if(mode == ZOOM) {
                    float newDist = spacing(event);
                    // Skips spacings of 10 px or less so the scale ratio never uses a near-zero
                    // distance. For example, fingers moving from 200 px to 300 px apart give 1.5x
                    // around their midpoint.
                    if(newDist > 10f) {
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }

                matrixTuning(matrix);
                this.setImageMatrix(savedMatrix2);
                return true;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                isMove = false;
                fposX = event.getX();
                fposY = event.getY();

                oldDist = spacing(event);
                // Switches to ZOOM only when the fingers are far enough apart for the ratio to be
                // stable; otherwise the mode stays DRAG.
                if(oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                matrixTuning(matrix);
                this.setImageMatrix(savedMatrix2);
                return true;
            }

            // Has no break, so a second finger lifting runs the ACTION_UP steps as well: click
            // check, mode reset and restore.
            case MotionEvent.ACTION_POINTER_UP: {

            }

            case MotionEvent.ACTION_UP: {
                if(isMove == false) {
                    // Fires a click only when the finger lifts at exactly the coordinates where it
                    // went down and no move was seen.
                    if ((fposX == event.getX()) && (fposY == event.getY())) {
                        performClick();
                    }
                }
                mode = NONE;
                // 설정 오류시 초기화 함수, 이미지를 찌그러진 상황으로 이동시킬 경우 이미지의 처음위치로 되돌림
                restore(matrix);
            }
            // ACTION_UP reaches this block by fall-through, so the final tuning and display run
            // after every release too.
            default: {
                matrixTuning(matrix);
                this.setImageMatrix(savedMatrix2);
                return true;
            }
        }
        // Reached only after ACTION_DOWN, whose break skips the default block.
        matrixTuning(matrix);
        this.setImageMatrix(savedMatrix2);
        return true;
    }

    // 두 손가락 사이의 거리를 계산
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1 only, so any further fingers are ignored for spacing and midpoint.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    // 두 손가락 사이의 중점을 계산,
    // 확대, 축소의 대상 지점으로 사용하면 검지, 중지 손가락 사이를 중심으로 확대, 축소가 가능
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Works on a copy of the values and writes them back to the given matrix, then to
     * savedMatrix2. The order of steps matters: translation clamp, max-scale rollback, min-scale
     * clamp, then centering, which overrides the translation on any axis where the image is
     * smaller than the view.
     */
    private void matrixTuning(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float[] savedValues = new float[9];
        savedMatrix2.getValues(savedValues);
        int nWidth = getWidth();
        int nHeight = getHeight();
        Drawable d = getDrawable();

        if(d == null) {
            return;
        }
        int nDrawableWidth = d.getIntrinsicWidth();
        int nDrawableHeight = d.getIntrinsicHeight();
        int nApplyDrawableWidth = (int)(values[Matrix.MSCALE_X] * (float)nDrawableWidth);
        int nApplyDrawableHeight = (int)(values[Matrix.MSCALE_Y] * (float)nDrawableHeight);

        // 이동과 관련된 설정, 최대 이동거리 설정
        if(values[Matrix.MTRANS_X] + nApplyDrawableWidth < nWidth) {
            values[Matrix.MTRANS_X] = -(nApplyDrawableWidth - nWidth);
        }
        if(values[Matrix.MTRANS_Y] + nApplyDrawableHeight < nHeight) {
            values[Matrix.MTRANS_Y] = -(nApplyDrawableHeight - nHeight);
        }

        // Stops the left or top edge from moving past the view origin.
        if(values[Matrix.MTRANS_X] > 0) {
            values[Matrix.MTRANS_X] = 0;
        }
        if(values[Matrix.MTRANS_Y] > 0) {
            values[Matrix.MTRANS_Y] = 0;
        }

        // 최대 배율 설정
        if(values[Matrix.MSCALE_X] > MAX_SIZE || values[Matrix.MSCALE_Y] > MAX_SIZE) {
            values[Matrix.MSCALE_X] = savedValues[Matrix.MSCALE_X];
            values[Matrix.MSCALE_Y] = savedValues[Matrix.MSCALE_Y];
            values[Matrix.MTRANS_X] = savedValues[Matrix.MTRANS_X];
            values[Matrix.MTRANS_Y] = savedValues[Matrix.MTRANS_Y];
        }

        // 화면과 이미지를 비교하여 배율 설정
        if(nDrawableWidth <= nWidth && nDrawableHeight <= nHeight) {
            // 기본상황에서 줄어들 수 있는 최대범위 설정
            if (values[Matrix.MSCALE_X] < MIN_SIZE) {
                values[Matrix.MSCALE_X] = MIN_SIZE;
            }
            if (values[Matrix.MSCALE_Y] < MIN_SIZE) {
                values[Matrix.MSCALE_Y] = MIN_SIZE;
            }
        } else {
            // 이미지  오류 확인 부분
            // 이미지 이동 중 이미지 크기가 비정상적으로 줄어들어버리는 경우를 확인하고 다시 MIN_SIZE 배율로 조정
            if (nApplyDrawableWidth < nWidth && nApplyDrawableHeight < nHeight) {
                if (values[Matrix.MSCALE_X] < MIN_SIZE) {
                    values[Matrix.MSCALE_Y] = MIN_SIZE;
                    values[Matrix.MSCALE_X] = MIN_SIZE;
                }

                nApplyDrawableWidth = (int) (values[Matrix.MSCALE_X] * (float) nDrawableWidth);
                nApplyDrawableHeight = (int) (values[Matrix.MSCALE_Y] * (float) nDrawableHeight);

                // 이미지가 가로 또는 세로로 범위를 벗어날 경우 다시 조정
                if (nApplyDrawableWidth > nWidth) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) nWidth / (float) nDrawableWidth;
                }
                if (nApplyDrawableHeight > nHeight) {
                    values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) nHeight / (float) nDrawableHeight;
                }
            }
        }

        // 이미지를 가운데지점으로 설정하지 않고 원점(0,0)부근으로 이동시킬 경우 이미지를 가운데로 배치하기 위한 조정
        nApplyDrawableWidth = (int)(values[Matrix.MSCALE_X] * (float)nDrawableWidth);
        nApplyDrawableHeight = (int)(values[Matrix.MSCALE_Y] * (float)nDrawableHeight);
        if(nApplyDrawableWidth < nWidth) {
            values[Matrix.MTRANS_X] = (float)nWidth / 2 - (float)nApplyDrawableWidth / 2;
        }
        if(nApplyDrawableHeight < nHeight) {
            values[Matrix.MTRANS_Y] = (float)nHeight / 2 - (float)nApplyDrawableHeight / 2;
        }

        matrix.setValues(values);
        // Publishes the tuned result; onTouchEvent always displays savedMatrix2 rather than
        // matrix.
        savedMatrix2.set(matrix);
    }

    /**
     * 이미지 설정시 오류가 생길경우 이미지를 처음 위치로 되돌림, 위 확인 부분과 차이는 초기화에 중심을 둠
     */
    private void restore(Matrix matrix) {
        // Shows the view's working matrix. By this point it has already been tuned by the last
        // move event.
        this.setImageMatrix(this.matrix);
    }
}
