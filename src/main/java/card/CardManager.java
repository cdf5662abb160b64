package card;

import app.proxy.BaseProxy;
import com.coloros.accessibilityassistant.router.RouterMap;

/**
 * Finds the fluid-card module that RouterMap names and hands out its card service.
 */
public class CardManager extends BaseProxy {
    private static final CardManager INSTANCE = new CardManager();

    public static CardManager getInstance() {
        return INSTANCE;
    }

    @Override
    public String getModuleName() {
        return RouterMap.INSTANCE.getFluidImplClassName();
    }

    public CardInterface getCardInterface() {
        return (CardInterface) getServiceInterface();
    }

    /** The card the fluid module shows now: its card service. */
    public CardInterface getCurrentCard() {
        return getCardInterface();
    }
}
