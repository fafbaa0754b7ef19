package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import app.res2.Id
import com.cyvetra.ver2.Ver2MainActivity

/**
 * Base of the ver2 screens: the binding comes from createBinding(), then initViews() and
 * observeViewModel() run once the view exists.
 */
abstract class BaseBindingFragment<B : ViewBinding> : Fragment() {

    lateinit var binding: B

    /**
     * The inner nav host, set by setupNavigation(); Ver2MainActivity pops it first on back.
     */
    var content: NavHostFragment? = null

    private var backPressedCallback: OnBackPressedCallback? = null

    abstract fun createBinding(): B

    open fun getNavHostFragment(): NavHostFragment? = null

    open fun initViews() {}

    open fun observeViewModel() {}

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = createBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        (activity as? Ver2MainActivity)?.setCurrentFragment(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        backPressedCallback?.remove()
        backPressedCallback = null
        content = null
    }

    fun setupNavigation() {
        content = getNavHostFragment()
    }

    fun setBackPressedCallback(callback: OnBackPressedCallback) {
        backPressedCallback = callback
    }

    /**
     * The toolbar's left icon goes back through the activity.
     */
    fun setupToolbar() {
        binding.root.findViewById<View>(Id.iv_toolbar_left_action)?.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }
}
