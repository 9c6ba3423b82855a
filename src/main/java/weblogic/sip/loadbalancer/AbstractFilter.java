package weblogic.sip.loadbalancer;

import com.bea.wcp.sip.engine.Container;
import com.bea.wcp.sip.engine.server.Filter;
import com.bea.wcp.sip.engine.server.FilterContext;
import com.bea.wcp.sip.engine.server.SipServletRequestImpl;
import com.bea.wcp.sip.engine.server.SipServletResponseImpl;

import java.util.Properties;

/**
 * Base class for filters. Provides a number of convenience methods to be
 * overridden by subclasses.
 */
public abstract class AbstractFilter implements Filter {
	private Properties params;

	@Override
	public SipServletRequestImpl filter(SipServletRequestImpl req,
			FilterContext ctx) throws Exception {
		return ctx.isIncoming() ? filterInboundRequest(req, ctx)
				: filterOutboundRequest(req, ctx);
	}

	@Override
	public SipServletResponseImpl filter(SipServletResponseImpl res,
			FilterContext ctx) throws Exception {
		return ctx.isIncoming() ? filterInboundResponse(res, ctx)
				: filterOutboundResponse(res, ctx);
	}

	public Properties getParams() {
		return params;
	}

	@Override
	public void init(Container container, Properties properties) {
		this.params = properties;
	}

	/**
	 * Invoked for each inbound request. Default implementation simply invokes
	 * {@link FilterContext#filterNext(SipServletRequestImpl)} with the
	 * supplied request.
	 * 
	 * @param req
	 *            The request to filter.
	 * @param context
	 *            The filter context.
	 * @return The request to send forward to the next filter in the chain.
	 * @throws Exception
	 *             If the request filtering fails.
	 */
	protected SipServletRequestImpl filterInboundRequest(
			SipServletRequestImpl req, FilterContext context) throws Exception {
		return context.filterNext(req);
	}

	/**
	 * Invoked for each outbound request. Default implementation simply invokes
	 * {@link FilterContext#filterNext(SipServletRequestImpl)} with the
	 * supplied request.
	 * 
	 * @param req
	 *            The request to filter.
	 * @param context
	 *            The filter context.
	 * @return The request to send forward to the next filter in the chain.
	 * @throws Exception
	 *             If the request filtering fails.
	 */
	protected SipServletRequestImpl filterOutboundRequest(
			SipServletRequestImpl req, FilterContext context) throws Exception {
		return context.filterNext(req);
	}

	/**
	 * Invoked for each inbound response. Default implementation simply invokes
	 * {@link FilterContext#filterNext(SipServletResponseImpl)} with the
	 * supplied response.
	 * 
	 * @param res
	 *            The response to filter.
	 * @param context
	 *            The filter context.
	 * @return The response to send forward to the next filter in the chain.
	 * @throws Exception
	 *             If the response filtering fails.
	 */
	protected SipServletResponseImpl filterInboundResponse(
			SipServletResponseImpl res, FilterContext context) throws Exception {
		return context.filterNext(res);
	}

	/**
	 * Invoked for each outbound response. Default implementation simply invokes
	 * {@link FilterContext#filterNext(SipServletResponseImpl)} with the
	 * supplied response.
	 * 
	 * @param res
	 *            The response to filter.
	 * @param context
	 *            The filter context.
	 * @return The response to send forward to the next filter in the chain.
	 * @throws Exception
	 *             If the response filtering fails.
	 */
	protected SipServletResponseImpl filterOutboundResponse(
			SipServletResponseImpl res, FilterContext context) throws Exception {
		return context.filterNext(res);
	}

}
