/*
 * Stand-in for cn.bingoogolapple:bga-alertcontroller 1.0.1 (not served): one button of a
 * BGAAlertController, a title and the delegate its tap runs.
 */
package cn.bingoogolapple.alertcontroller;

public class BGAAlertAction {

    public enum AlertActionStyle { Default }

    public interface Delegate {
        void onClick();
    }

    final CharSequence mTitle;
    final Delegate mDelegate;

    public BGAAlertAction(CharSequence title, AlertActionStyle style, Delegate delegate) {
        mTitle = title;
        mDelegate = delegate;
    }
}
