/*
 * Shows the first onboarding screen: a tip text in a custom font and a vertical list of two
 * entries given as string resource ids. The fragment is the list's item listener, so a click comes
 * back to onItemClickListener with the entry's id. The first entry slides in
 * OnboardingConnectDeviceFragment and adds it to the back stack. The second stores false under
 * IS_FIRST_RUN through SPUtils, opens MainActivity and finishes the host activity.
 */
package me.jalnerel.screenmirror.view.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import me.jalnerel.screenmirror.R
import me.jalnerel.screenmirror.adapter.OnboardingRecyclerViewAdapter
import me.jalnerel.screenmirror.adapter.impl.OnRecyclerItemListener
import me.jalnerel.screenmirror.databinding.FragmentOnboardingBinding
import me.jalnerel.screenmirror.util.SPUtils
import me.jalnerel.screenmirror.view.activity.MainActivity

class OnboardingFragment: Fragment(), OnRecyclerItemListener {

    companion object {
        private val TAG: String = OnboardingFragment::class.java.name
        const val IS_FIRST_RUN = "IS_FIRST_RUN"
    }

    private lateinit var binding: FragmentOnboardingBinding
    /**
     * List entries as string resource ids: index 0 is next and index 1 is cancel, and clicks are
     * matched against these values.
     */
    private val adapterData = ArrayList<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_onboarding, container,false)
        val typeface: Typeface? = ResourcesCompat.getFont(requireContext(), R.font.jalnerel)
        binding.onboardingFragmentTips.typeface = typeface

        // onCreateView can run again on the same instance after returning from the back stack, and
        // clearing first stops the list from gaining duplicate entries.
        adapterData.clear()
        adapterData.add(0, R.string.next)
        adapterData.add(1, R.string.cancel)

        val adapter = OnboardingRecyclerViewAdapter(context)
        binding.onboardingFragmentList.layoutManager = LinearLayoutManager(context)
        adapter.setDataList(adapterData)
        binding.onboardingFragmentList.adapter = adapter
        adapter.setOnItemListener(this)

        return binding.root
    }

    override fun onItemClickListener(view: View, data: Int, position: Int) {
        // Matches the clicked id, not the position, against adapterData, and an id matching
        // neither entry does nothing.
        when(data){
            adapterData[0] -> {
                val onboardingConnectDeviceFragment = OnboardingConnectDeviceFragment()
                parentFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out)
                    .replace(R.id.fragment_onboarding_fragment, onboardingConnectDeviceFragment)
                    .addToBackStack(null)
                    .commit()
            }
            adapterData[1] -> {
                SPUtils.put(activity, IS_FIRST_RUN, false)
                startActivity(Intent(context, MainActivity::class.java))
                // activity is null once the fragment is detached, and finish is skipped then.
                activity?.finish()
            }
        }
    }

    override fun onItemFocusChangeListener(view: View, data: Int, position: Int, hasFocus: Boolean) {}

    override fun onDestroy() {
        super.onDestroy()
        adapterData.clear()
    }
}
