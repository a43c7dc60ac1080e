/*
 * Base fragment that supplies two kinds of loading dialog, paging bookkeeping from server results,
 * and prompt dialogs built with CustomDialog. Each loading dialog is created lazily, kept in a
 * field, and cancelled by its matching stop method. filterPageInfo sets totalPage and currentPage,
 * and isLastPage reads them. The alert helpers need the fragment to be attached, because they
 * build dialogs on getActivity().
 */
package apps.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.views.AppsLoadingDialog;
import apps.views.AppsLoadingDialog2;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.Map;

public class AppsRootFragment extends Fragment implements AppsLoadingDialog.AppsLoadingDialogListener, AppsLoadingDialog2.AppsLoadingDialog2Listener {
	
	
	/**
	 * Filled by filterPageInfo and read by isLastPage; both start at 0, so isLastPage is true
	 * before any page info arrives.
	 */
	public int totalPage = 0;
	public int currentPage = 0;

	
	AppsLoadingDialog loadingDialog;
	/**
	 * Creates the first-style dialog once with this fragment as listener and shows it only when it
	 * is hidden.
	 */
	public void showLoading(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new AppsLoadingDialog(context, this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	public void stopLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();
	}
	
	@Override
	public void onCancelLoadingDialog() {

	}
	
	AppsLoadingDialog2 loadingDialog2;

	/**
	 * Each showLoading2 variant shares the single loadingDialog2 instance and skips show() when it
	 * is already visible.
	 */
	public void showLoading2(Context context, String loadingMessage) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(loadingMessage);
		}
	}

	public void showLoading2(Context context, String loadingMessage,
			boolean cancelable) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		loadingDialog2.setCancelable(cancelable);
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(loadingMessage);
		}
	}

	/**
	 * The passed listener takes effect only if the dialog does not exist yet.
	 */
	public void showLoading2(Context context, String loadingMessage,
			AppsLoadingDialog2.AppsLoadingDialog2Listener loadingDialog2Lisenter) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context,
					loadingDialog2Lisenter);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(loadingMessage);
		}
	}

	public void showLoading2(Context context) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show();
		}
	}

	public void showLoading2(Context context, boolean cancelable) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		loadingDialog2.setCancelable(cancelable);
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show();
		}
	}

	/**
	 * Cancels only a visible dialog, so it can be called even if loading was never shown.
	 */
	public void stopLoading2() {
		if (loadingDialog2 != null && loadingDialog2.isShowing() == true) {
			loadingDialog2.cancel();
		}
		AppsLog.e("-===-=-=-=-=-=-stopLoading2", "-=-=-=-=-=-=-");
	}

	@Override
	public void onCancelLoadingDialog2() {}
	
	
	/**
	 * A -1 from objToInt counts as missing and leaves the field unchanged; a pageSize of 0 is
	 * skipped. Pages round up, so 25 records at 10 per page give 3 pages.
	 */
	public void filterPageInfo(Map<String, Object> result) {
		if(result != null) {
			Integer totalRecord = AppsCommonUtil.objToInt(result.get("totalRecord"));
			Integer currentPage = AppsCommonUtil.objToInt(result.get("pageNum"));
			Integer pageSize = AppsCommonUtil.objToInt(result.get("pageSize"));
			if(totalRecord != -1 && pageSize != -1 && pageSize != 0 ) {
				if(totalRecord % pageSize == 0 ) {
					totalPage = totalRecord / pageSize;
				} else {
					totalPage = (totalRecord / pageSize) + 1;
				}
			}
			if(currentPage != -1) {
				this.currentPage = currentPage;
			}
			AppsLog.e("PageInfo", "(" + this.currentPage + "," + totalPage + ")");
		}
	}
	
	public void filterPageInfo(AppsArticle article) {
		if(article != null) {
			Integer totalRecord = AppsCommonUtil.objToInt(article.getTotal());
			Integer currentPage = AppsCommonUtil.objToInt(article.getPage());
			Integer pageSize = AppsCommonUtil.objToInt(article.getPageSize());
			if(totalRecord != -1 && pageSize != -1 && pageSize != 0) {
				if(totalRecord % pageSize == 0) {
					totalPage = totalRecord / pageSize;
				} else {
					totalPage = totalRecord / pageSize + 1;
				}
			}
			if(currentPage != -1) {
				this.currentPage = currentPage;
			}
			AppsLog.e("PageInfo", "(" + this.currentPage + "," + totalPage + ")");
		}
	}
	
	/**
	 * totalPage 0 always counts as the last page; otherwise it is true once currentPage is equal
	 * to or above totalPage, so 3 of 3 is last and 2 of 3 is not.
	 */
	public  boolean isLastPage() {
		return ( currentPage > totalPage ) || totalPage == 0 || 
			   ( currentPage == totalPage && currentPage != 0 && totalPage != 0) ||
			   ( currentPage == totalPage && currentPage == 0 && totalPage == 0);
	}
	
	
	public void showAlert(String message, String okMsg) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton(okMsg,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});


		builder.create().show();
	}
	
	/**
	 * The callback runs after the dialog is dismissed, and only for the positive button; a null
	 * callback just closes the dialog.
	 */
	public void showAlert(String message, String okMsg, final DialogCallback callback) {
		
		final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton(okMsg,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(callback != null) {
							callback.callback();
						}
					}
				});


		builder.create().show();
	}
	
	public interface DialogCallback {
		public void callback();
	}
	
	/**
	 * Single-button alert using the fixed confirm label.
	 */
	public void showAlert(String message) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});


		builder.create().show();
	}
	
	/**
	 * Unlike showAlert, each callback runs before the dialog is dismissed; either callback can be
	 * null.
	 */
	public void showCustomDialog(String message, String okMsg, String cancelMsg, final DialogCallbackWithCancel callback) {
		
		final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton(okMsg,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null) {
							callback.positiveCallBack();
						}
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(cancelMsg,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(callback != null) {
							callback.negativeCallBack();
						}
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	/**
	 * Receives the positive or the negative choice from showCustomDialog.
	 */
	public interface DialogCallbackWithCancel {
		public void positiveCallBack();
		public void negativeCallBack();
	}
}
