package com.talnemex.mvvm.fragment

import android.databinding.ViewDataBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * A fragment showing [layoutId] bound by its binding class [B] (through the binding's static
 * bind(View)), with a view model of [viewModelClass] kept across configuration changes. A view
 * model that is an [ArgumentsReceiver] gets the fragment's arguments.
 * [onInitializationFinished] runs once the view and the view model are both ready.
 */
abstract class MvvmFragment<B : ViewDataBinding, VM : ViewModel>(
    @LayoutRes private val layoutId: Int,
    private val viewModelClass: Class<VM>
) : Fragment() {

    /** Receives the arguments of the fragment that creates it. */
    interface ArgumentsReceiver {
        fun onArguments(arguments: Bundle?)
    }

    protected lateinit var binding: B
        private set

    protected lateinit var viewModel: VM
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(viewModelClass)
        // A view model kept across a configuration change gets them again; it takes only the first.
        (viewModel as? ArgumentsReceiver)?.onArguments(arguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)
        binding = bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitializationFinished(savedInstanceState)
    }

    protected open fun onInitializationFinished(savedInstanceState: Bundle?) {}

    @Suppress("UNCHECKED_CAST")
    private fun bind(view: View): B {
        var type = javaClass.genericSuperclass
        while (!(type is ParameterizedType && type.rawType == MvvmFragment::class.java)) {
            type = ((type as? ParameterizedType)?.rawType as? Class<*> ?: type as Class<*>).genericSuperclass
        }
        val bindingClass = type.actualTypeArguments[0] as Class<*>
        return bindingClass.getMethod("bind", View::class.java).invoke(null, view) as B
    }
}
