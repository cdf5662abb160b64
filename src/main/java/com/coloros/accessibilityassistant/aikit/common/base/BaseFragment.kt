/*
 * Base fragment that builds its ViewBinding through the subclass's createBinding and copies the
 * host activity's intent extras into its arguments. It then calls onRootViewReady inside
 * onCreateView and onViewBound inside onViewCreated. The binding exists only from onCreateView
 * until onDestroyView.
 */
package com.coloros.accessibilityassistant.aikit.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<T : ViewBinding> : Fragment() {

    private var _binding: T? = null

    /**
     * Throws IllegalArgumentException when read before onCreateView or after onDestroyView.
     */
    protected val binding: T
        get() = _binding ?: throw IllegalArgumentException("ViewBinding is null!!")


    /**
     * 需要子类实现：创建 ViewBinding
     */
    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): T

    /**
     * 子类重写，用于初始化视图、设置数据等，在 onViewCreated 中调用
     */
    open fun onViewBound(view: View, savedInstanceState: Bundle?) {}

    /**
     * 当根视图已就绪（binding.root 已初始化）时调用。
     * 在 setArguments 之后、onViewCreated 之前调用。
     */
    open fun onRootViewReady(view: View, savedInstanceState: Bundle?) {}

    fun navigateBack() {
        // Pops this fragment manager's back stack when it has entries; with none, the back press
        // goes to the host activity instead.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = createBinding(inflater, container)
        // 将宿主 Activity 的 Intent extras 设置为 Fragment 参数
        arguments = activity?.intent?.extras
        val root = binding.root
        onRootViewReady(root, savedInstanceState)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewBound(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold on to the destroyed view hierarchy.
        _binding = null
    }
}
