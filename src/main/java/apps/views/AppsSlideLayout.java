/*
 * Lets the user drag the first child of this RelativeLayout sideways to uncover a strip of
 * mSlideWidth pixels on its left or right, then finishes the gesture with a short stepped scroll.
 * onTouchEvent records the down point and locks onto horizontal drags through
 * judgeScrollDirection. It scrolls the child while the finger moves, and on release calls
 * showSlide or hiddenSlide depending on whether the drag passed half the strip. Those two post a
 * message to a new MoveHandler, which scrolls the child in timed steps and then reports through
 * OnSlideListener. isSlide holds the open state read by touch handling, open, close and the
 * handler.
 */
package apps.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.qualador.shell.qualador.R;

public class AppsSlideLayout extends RelativeLayout {

	private Context context;
	private int screenWidth;
	private final String TAG = AppsSlideLayout.class.getSimpleName();
	/**
	 * Layout的宽度
	 */
	private int mSlideWidth = 120;
	private View mView;
	private float mFristX;
	private float mFristY;
	/**
	 * With mDurationStep, splits each animation into about mDuration / mDurationStep = 10 steps,
	 * one every mDurationStep milliseconds.
	 */
	private final int mDuration = 100;
	private final int mDurationStep = 10;
	private SlideDirection mSlideDirection;
	private int slideLayoutWidth = -1;
	/**
	 * Set when an open animation starts and cleared when a close starts, not when they finish; the
	 * drag offset and the listener callback both read it.
	 */
	private boolean isSlide = false;// 表示是否已经滑动
	private boolean isHorizontal = false;// 是否在水平滚动

	private enum SlideDirection {
		LEFT, RIGHT
	};

	private OnSlideListener onSlideListener;

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public AppsSlideLayout(Context context) {
		this(context, null);
	}

	public AppsSlideLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AppsSlideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideLayout);
		// slideDistance gives the strip width; if it is absent, 320 px replaces the field's 120.
		mSlideWidth = (int) a.getDimension(R.styleable.slideLayout_slideDistance, 320);
		// slideTo: 0 means LEFT, any other value means RIGHT.
		mSlideDirection = a.getInt(R.styleable.slideLayout_slideTo, 0) == 0 ? SlideDirection.LEFT : SlideDirection.RIGHT;
		slideLayoutWidth = a.getInt(R.styleable.slideLayout_slideLayoutWidth, ViewGroup.LayoutParams.FILL_PARENT);
		
		a.recycle();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			res = true;
			mFristX = x;
			mFristY = y;
			mView = getChildAt(0);// 取得要滚动的View
			// Only a down inside the child's bounds is consumed, so the rest of the gesture
			// reaches this view only for such touches.
			return inRangeOfView(mView, event);
		case MotionEvent.ACTION_MOVE:
			float xMove = x - mFristX;
			float yMove = y - mFristY;
			if (mSlideDirection == SlideDirection.LEFT) {
				// Moves of 5 px or less on both axes are skipped, leaving res false so the
				// superclass gets the event.
				if (Math.abs(xMove) <= 5 && Math.abs(yMove) <= 5) {
					break;
				}
				// The horizontal lock is only set when x moves more than 30 px and more than twice
				// y. It is cleared by a move that is clearly vertical or when the gesture ends.
				if (isHorizontal || judgeScrollDirection(xMove, yMove)) {
					if (isHorizontal) {
						if (isSlide && mView != null) {
							// An open child sits at scrollX = mSlideWidth, so the offset is
							// shifted by the strip: with 320 and a 100 px drag right, xMove
							// becomes -220 and the child scrolls to 220.
							xMove -= mSlideWidth;
						}
						float scrollx = xMove;
						// The child follows the finger only while the offset stays strictly inside
						// (-mSlideWidth, 0); closed, a 100 px drag left scrolls it to 100.
						if (scrollx < 0 && scrollx > -(mSlideWidth) && mView != null) {
							mView.scrollTo((int) -scrollx, 0);
						}
						res = true;
					}
				}
			} else if (mSlideDirection == SlideDirection.RIGHT) {
				if (Math.abs(xMove) <= 5 && Math.abs(yMove) <= 5) {
					break;
				}
				if (isHorizontal || judgeScrollDirection(xMove, yMove)) {
					if (isHorizontal) {
						// Mirror of the LEFT case: an open child sits at scrollX = -mSlideWidth
						// and the offset must stay inside (0, mSlideWidth), giving negative scroll
						// values.
						if (isSlide && mView != null) {
							xMove += mSlideWidth;
						}
						float scrollx = xMove;
						if (scrollx > 0 && scrollx < mSlideWidth && mView != null) {
							mView.scrollTo((int) -scrollx, 0);
						}
						res = true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			clearPressedState();
			// Only a gesture locked horizontal is settled here; otherwise control leaves the
			// switch with res false and the superclass handles the up.
			if (isHorizontal) {
				res = true;
				if (mSlideDirection == SlideDirection.LEFT) {
					// Opens only when the finger ends more than half the strip left of the down
					// point, e.g. 161 px with the 320 px default; any shorter or reverse drag
					// closes.
					if (mFristX - x > mSlideWidth / 2) {
						showSlide(mView);
					} else {
						hiddenSlide(mView);
					}
				} else {
					if (x - mFristX > mSlideWidth / 2) {
						showSlide(mView);
					} else {
						hiddenSlide(mView);
					}
				}
				// Cleared so the next gesture must pass judgeScrollDirection again.
				isHorizontal = false;
				break;
			}
		}
		if (!res) {
			res = super.onTouchEvent(event);
		}
		return res;
	}

	/**
	 * Returns true only for a clear axis: x beyond 30 px and over twice y locks horizontal, the
	 * vertical mirror unlocks; (40, 15) locks, while (40, 25) returns false and keeps the old
	 * lock.
	 */
	private boolean judgeScrollDirection(float xMove, float yMove) {
		boolean isScrollMove = true;
		if (Math.abs(xMove) > 30 && Math.abs(xMove) > Math.abs(yMove) * 2) {
			isHorizontal = true;
			System.out.println("mIsHorizontal---->" + isHorizontal);
		} else if (Math.abs(yMove) > 30 && Math.abs(yMove) > Math.abs(xMove) * 2) {
			isHorizontal = false;
			System.out.println("mIsHorizontal---->" + isHorizontal);
		} else {
			isScrollMove = false;
		}
		return isScrollMove;
	}

	/**
	 * Drops the pressed look of the child picked on the last down and of this layout.
	 */
	private void clearPressedState() {
		mView.setPressed(false);
		setPressed(false);
		refreshDrawableState();
	}

	private void showSlide(View view) {
		System.out.println("=========showRight");
		// The direction reaches MoveHandler through the view's tag, which decides the scroll sign.
		view.setTag(mSlideDirection);
		// A new handler per call, so each animation owns its step state and in-animation flag.
		final MoveHandler mHandler = new MoveHandler();
		Message msg = mHandler.obtainMessage();
		msg.obj = view;
		// arg1 is the start scroll and arg2 the strip width to reach; MoveHandler negates the
		// target for RIGHT.
		msg.arg1 = view.getScrollX();
		msg.arg2 = mSlideWidth;
		msg.sendToTarget();
		// Set before the animation runs, so animatioOver sees it and reports an open.
		isSlide = true;
	}

	private void hiddenSlide(View view) {
		System.out.println("=========hiddenRight");
		if (mView != null) {
			view.setTag(mSlideDirection);
			final MoveHandler mHandler = new MoveHandler();
			Message msg = mHandler.obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			isSlide = false;
		}
	}

	/**
	 * Animates one view's horizontal scroll: the first message sets up the run, then empty
	 * messages every mDurationStep ms advance it until the target is passed and snapped to.
	 */
	class MoveHandler extends Handler {
		View view;
		int stepX = 0;
		int fromX, toX;
		private boolean mIsInAnimation = false;
		SlideDirection direction;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean finished = false;
			// stepX is 0 only before a run starts, so a zero here marks the setup message.
			if (stepX == 0) {
				if (mIsInAnimation) {
					return;
				}
				mIsInAnimation = true;
				view = (View) msg.obj;
				fromX = msg.arg1;
				toX = msg.arg2;

				direction = (SlideDirection) view.getTag();
				if (direction == SlideDirection.LEFT) {
					// One tenth of the distance per tick, e.g. 0 to 320 gives 32 per tick.
					stepX = (int) (mDurationStep * (toX - fromX) * 1.0 / mDuration);
					if (stepX < 0 && stepX > -1) {
						stepX = -1;
					} else if (stepX > 0 && stepX < 1) {
						stepX = 1;
					}

					// Under 10 px the step truncates to 0, so the view jumps to the target and the
					// run ends at once.
					if (Math.abs(toX - fromX) < mDurationStep) {
						view.scrollTo(toX, 0);
						animatioOver();
						return;
					}
				} else {
					// For RIGHT the target scroll is -toX, so the distance is fromX + toX and
					// fromX moves down by stepX.
					stepX = (int) (mDurationStep * (fromX + toX) * 1.0 / mDuration);
					if (stepX < 0 && stepX > -1) {
						stepX = -1;
					} else if (stepX > 0 && stepX < 1) {
						stepX = 1;
					}

					if (Math.abs(fromX + toX) < mDurationStep) {
						view.scrollTo(-toX, 0);
						animatioOver();
						return;
					}
				}
			}
			if (direction == SlideDirection.LEFT) {
				fromX += stepX;
				// Done only once fromX passes toX: 0 to 320 by 32 lands on 320 after ten ticks and
				// finishes on the eleventh, where it is snapped back to 320.
				finished = (stepX > 0 && fromX > toX) || (stepX < 0 && fromX < toX);
				if (finished) {
					fromX = toX;
				}
			} else {
				fromX -= stepX;
				finished = (stepX > 0 && fromX < -toX) || (stepX < 0 && fromX > -toX);
				if (finished) {
					fromX = -toX;
				}
			}

			view.scrollTo(fromX, 0);
			// The layout's invalidate, since Handler has none.
			invalidate();
			if (!finished) {
				// The follow-up message carries nothing; the non-zero stepX sends it past setup.
				this.sendEmptyMessageDelayed(0, mDurationStep);
			} else {
				animatioOver();
			}
		}

		/**
		 * Resets for the next run and reports open or closed from isSlide.
		 */
		private void animatioOver() {
			mIsInAnimation = false;
			stepX = 0;
			OnSlideListener listener = AppsSlideLayout.this.onSlideListener;
			if (isSlide) {
				if (listener != null) {
					listener.OnOverOpenSlider(AppsSlideLayout.this);
				}
			} else {
				if (listener != null) {
					listener.OnOverCloseSlider(AppsSlideLayout.this);
				}
			}
		}
	}

	/**
	 * 判断当前的点是否在滑动View的范围中,在返回true,否则返回false.
	 * 
	 * @param contentView
	 * @param ev
	 * @return
	 */
	private boolean inRangeOfView(View contentView, MotionEvent ev) {
		// Edges count as inside; the child's getX/getY and the event coordinates are both relative
		// to this layout.
		int contentX = (int) contentView.getX();
		int contentY = (int) contentView.getY();
		if (ev.getX() < contentX || ev.getX() > contentX + contentView.getWidth()
				|| ev.getY() < contentY || ev.getY() > contentY + contentView.getHeight()) {
			return false;
		}
		return true;
	}

	/**
	 * Scales an image to a width of display width × imgWidth / 320, keeping its aspect ratio: 160
	 * × 80 on a 1080 px display gives 540 × 270. A zero side returns the input truncated; context
	 * must be an Activity.
	 */
	public static int[] fitSize(Context context, float imgWidth, float imgHeight) {
		if (imgHeight == 0 || imgWidth == 0) {
			return new int[] { (int) imgWidth, (int) imgHeight };
		}
		Display currentDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		float imgShowRatio = imgWidth * 1.0f / (imgHeight * 1.0f);
		float textureRatio = 320f / (imgWidth * 1.0f);
		int targetWidth = (int) (dm.widthPixels / textureRatio);
		int targetHeight = (int) (targetWidth * 1.0f / imgShowRatio);
		Log.e("size", targetWidth + ":" + targetHeight + " = " + dm.widthPixels);
		return new int[] { targetWidth, targetHeight };
	}

	public interface OnSlideListener {

		void OnOverCloseSlider(AppsSlideLayout view);

		void OnOverOpenSlider(AppsSlideLayout appsSlideLayout);

	}

	/**
	 * Uses the child kept from the last touch or open; does nothing when already closed.
	 */
	public void close() {
		if (isSlide) {
			hiddenSlide(mView);
		}
	}

	public void open() {
		if (!isSlide) {
			// Fetched here because open may run before any touch has set mView.
			mView = getChildAt(0);
			showSlide(mView);
		}
	}

}
