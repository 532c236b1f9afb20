// Stand-in for Play services' OnSuccessListener: told the result of a Task stand-in.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
