// Stand-in for AVLoadingIndicatorView (com.wang.avi:library), which no registry serves here: the
// platform's spinning progress bar.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
